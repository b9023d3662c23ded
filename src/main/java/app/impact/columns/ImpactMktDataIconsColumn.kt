/*
 * Shows up to three icons per row inside one icon group: an exchange icon, a secondary icon and a
 * market-data level icon. The first two come from two record fields, and the level comes from the
 * row's market data availability. The view holder caches the last record, both icon names and the
 * level, so each bind reloads only the drawables that changed. It asks the group to lay out again
 * only when something changed. A new record first clears every cache and hides all icons, which
 * forces the setters after it to redraw. A row without a record clears the icons and refreshes the
 * group.
 */
package app.impact.columns

import atws.app.R
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import atws.shared.sydalio.ImpactIconLoader
import atws.shared.ui.component.IconGroupLayout
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.TableColumn
import atws.shared.util.BaseUIUtil
import control.ContractRecord
import control.Record
import columns.ColumnIds
import resources.ResourceStrings
import rows.QuoteRowItem
import rows.TableRow

class ImpactMktDataIconsColumn : TableColumn("no", 95, Gravity.START, 2131427347, arrayOf("")) {

    /**
     * Both the primary and the secondary impact icon ids are registered, because this one column
     * renders both fields.
     */
    override fun getIds(): Array<Int> = arrayOf(ColumnIds.IMPACT_ICON, ColumnIds.SECONDARY_IMPACT_ICON)

    override fun getValue(contractRecord: ContractRecord): String = (contractRecord as Record).impactIcon

    fun getSecondaryText(contractRecord: ContractRecord): String = (contractRecord as Record).secondaryImpactIcon

    override fun createViewHolder(view: View?): ColumnViewHolder = ImpactMktDataIconsViewHolder(view, this)

    override fun setupTextView(view: TextView?) {
        if (view != null) {
            view.text = headerTitle
            view.gravity = gravity
        }
    }

    open class ImpactMktDataIconsViewHolder(itemView: View?, val column: BaseTableRowFactory) : ColumnViewHolder(itemView) {
        private var lastRecord: ContractRecord? = null
        /**
         * Both caches start as an empty string rather than null. A null icon value therefore
         * counts as a change on the first bind, and its view gets hidden.
         */
        private var lastExchangeIcon: String? = ""
        private var lastSecondaryIcon: String? = ""
        /**
         * -1 is the reset value that clearIcons also writes, so the next level compared against it
         * is normally applied.
         */
        private var lastLevel: Int = -1

        private val levelIcon: ImageView? = itemView?.findViewById(R.id.last_update_source_level)
        private val secondaryIcon: ImageView? = itemView?.findViewById(R.id.secondary_icon)
        private val exchangeIcon: ImageView? = itemView?.findViewById(R.id.exchange_icon)
        /**
         * This is null when the level icon is absent or its parent is not an IconGroupLayout, and
         * every refresh call is then skipped.
         */
        val iconGroup: IconGroupLayout? = levelIcon?.parent as? IconGroupLayout

        override fun bind(row: TableRow?) {
            var hasUpdated = false
            val record = TableColumn.getRecord(row)
            if (record != null) {
                // The comparison uses equals, so an equal record from a different instance keeps
                // the cached icons.
                if (record != lastRecord) {
                    clearIcons()
                    hasUpdated = true
                }
                val exchangeIconValue = (column as ImpactMktDataIconsColumn).getValue(record)
                // A new record forces this flag true even when the icon name matches the (just
                // cleared) cache.
                val exchangeIconChanged = setExchangeIcon(exchangeIconValue) || hasUpdated
                // The setter sits left of the ||, so it still runs when the exchange flag is
                // already true. A true exchange flag carries forward even if the secondary icon is
                // unchanged.
                val secondaryIconChanged = setSecondaryIcon(column.getSecondaryText(record)) || exchangeIconChanged
                // Any row that has a record is assumed to be a QuoteRowItem; another row type
                // throws ClassCastException.
                val quoteRow = row as QuoteRowItem
                // The level is derived from the row's own record and its availability.
                // setLevelIcon also comes first in its condition below, so it runs on every bind.
                val quoteLevel = BaseUIUtil.getColorCodeForRecord(quoteRow.record, quoteRow.record?.marketDataAvailability, true)
                // The group is laid out again only when any icon changed
                if (setLevelIcon(quoteLevel) || secondaryIconChanged) iconGroup?.refresh()
            } else {
                clearIcons()
                iconGroup?.refresh()
            }
            // This is stored even when null, so the next non-null record always differs and
            // triggers clearIcons.
            lastRecord = record
        }

        fun clearIcons() {
            lastExchangeIcon = ""
            lastSecondaryIcon = ""
            lastLevel = -1

            exchangeIcon?.setImageDrawable(null)
            exchangeIcon?.visibility = View.GONE

            secondaryIcon?.setImageDrawable(null)
            secondaryIcon?.visibility = View.GONE

            levelIcon?.setImageDrawable(null)
            levelIcon?.visibility = View.GONE
        }

        /**
         * Returns true only when the value differs from the cache and the exchange view exists.
         * With no view, the cache stays untouched and nothing is reported. A null drawable,
         * whether from a null value or from the loader, hides the view.
         */
        fun setExchangeIcon(exchangeIconValue: String?): Boolean {
            if (exchangeIconValue != lastExchangeIcon) {
                exchangeIcon?.let {
                    var d: Drawable? = null
                    if (exchangeIconValue != null) {
                        // The neutral icon is shown in its small variant
                        d = ImpactIconLoader.loadIcon(it.context, if ("impact_neutral" != exchangeIconValue) exchangeIconValue else "impact_neutral_small")
                    }
                    it.setImageDrawable(d)
                    it.visibility = if (d == null) View.GONE else View.VISIBLE
                    lastExchangeIcon = exchangeIconValue
                    return true
                }
            }
            return false
        }

        /**
         * Works like setExchangeIcon but without the small-variant substitution, and reports a
         * change by the same rules.
         */
        fun setSecondaryIcon(secondaryIconValue: String?): Boolean {
            if (secondaryIconValue != lastSecondaryIcon) {
                secondaryIcon?.let {
                    var d: Drawable? = null
                    if (secondaryIconValue != null) d = ImpactIconLoader.loadIcon(it.context, secondaryIconValue)
                    it.setImageDrawable(d)
                    it.visibility = if (d == null) View.GONE else View.VISIBLE
                    lastSecondaryIcon = secondaryIconValue
                    return true
                }
            }
            return false
        }

        /**
         * Converts the colour code to a drawable resource id and caches that id, not the code
         * itself. Ids of zero or below hide the icon. Two codes that map to the same id count as
         * unchanged, so the content description is not rewritten between them.
         */
        fun setLevelIcon(quoteLevel: Int): Boolean {
            val updateLevel = BaseUIUtil.getIconForType(quoteLevel)
            if (updateLevel != lastLevel) {
                lastLevel = updateLevel
                if (updateLevel <= 0) {
                    levelIcon?.setImageDrawable(null)
                    levelIcon?.visibility = View.GONE
                } else {
                    levelIcon?.setImageDrawable(ResourceStrings.getDrawable(updateLevel))
                    levelIcon?.contentDescription = ResourceStrings.getString(BaseUIUtil.getSideTitleRes(quoteLevel))
                    levelIcon?.visibility = View.VISIBLE
                }
                lastLevel = updateLevel
                return true
            }
            return false
        }
    }
}
