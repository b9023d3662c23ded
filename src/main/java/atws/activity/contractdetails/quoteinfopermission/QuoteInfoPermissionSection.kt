/*
 * Shows a strip of info icons for a contract record: the exchange location, a non-tradeable
 * warning and fate icons. Tapping the surrounding container opens a permission bottom sheet.
 * updateRecord posts populateItems to the main thread, which rebuilds the list from the record,
 * chooses a horizontal list or a four-column grid by item count, and submits it to an InfoAdapter.
 * In read-only mode only tradeable fates are listed, and the container is hidden when none
 * qualify. Otherwise an empty list gets a generic info icon.
 */
package atws.activity.contractdetails.quoteinfopermission

import atws.app.R
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.navigation.ServiceLocator
import atws.activity.contractdetails.OptionFlagHelper
import atws.shared.sydalio.ImpactIconLoader as SydaLioIcons
import atws.shared.util.BaseUIUtil

import common.StringUtils
import atws.shared.persistent.PersistentSettings
import control.Record

import quoteinfo.InfoAdapter
import quoteinfo.InfoItem

import columns.ActionBarConfig
import columns.ColumnIds

class QuoteInfoPermissionSection(
    private val view: View,
    record: Record,
    isLinkableRestriction: Boolean,
    private val readOnly: Boolean
) {

    private val recyclerView: RecyclerView = view.findViewById(R.id.info_items_view)
    private val container: ViewGroup = view.findViewById(R.id.info_icon_layout)

    /**
     * Both layout managers are created once and swapped by populateItems according to how many
     * items there are.
     */
    private val gridLayoutManager = GridLayoutManager(view.context, 4, RecyclerView.VERTICAL, false)
    private val linearLayoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL ,false)

    private val adapter = InfoAdapter()

    init {
        // The lambda's view parameter shadows the view property, and the dialog always uses the
        // record given at construction, not records passed later to updateRecord.
        container.setOnClickListener { view: View ->
            showPermissionDialog(
                record, isLinkableRestriction, view
            )
        }
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null

        recyclerView.layoutManager = gridLayoutManager
    }

    fun updateRecord(record: Record) {
        // populateItems changes views, so it is posted to the main thread and callers may invoke
        // this from any thread.
        BaseUIUtil.runOnMainThread { populateItems(this@QuoteInfoPermissionSection, record) }
    }

    /** The price panels' name of updateRecord. */
    fun update(record: Record) = updateRecord(record)

    companion object {
        private fun showPermissionDialog(record: Record, isLinkableRestriction: Boolean, view: View) {
            val topActivity = ServiceLocator.getTopActivity()
            if (topActivity is FragmentActivity) {
                val tag = "QuoteInfoPermissionBottomSheetDialogFragment"
                // The tag lookup stops repeated taps from stacking a second bottom sheet over one
                // already shown.
                if (topActivity.supportFragmentManager.findFragmentByTag(tag) == null) {
                    QuoteInfoPermissionBottomSheetDialogFragment.newInstance(record, isLinkableRestriction)
                        .show(topActivity.supportFragmentManager, tag)
                }
            }
        }

        @JvmField
        val infoStyle: ActionBarConfig = ActionBarConfig(ColumnIds.EXCHANGE_LOCATION, ColumnIds.FATES)

        /**
         * The columns the section reads: the fates, and the exchange location unless it shows
         * read-only (the simple order screen).
         */
        @JvmStatic
        fun columnsFor(readOnly: Boolean): IntArray =
            if (readOnly) intArrayOf(ColumnIds.FATES) else intArrayOf(ColumnIds.EXCHANGE_LOCATION, ColumnIds.FATES)

        private fun populateItems(section: QuoteInfoPermissionSection, record: Record) {
            val items = mutableListOf<InfoItem?>()
            if (!section.readOnly) {
                // The exchange location is added only when it is non-empty and an icon actually
                // loads for it.
                record.exchangeLocation()?.also { location ->
                    if (StringUtils.isNotEmpty(location)) {
                        if (SydaLioIcons.loadIcon(section.recyclerView.context, location) != null) {
                            items.add(InfoItem("exchange_location_icon", null, location))
                        }
                    }
                }

                if (OptionFlagHelper.isNonTradeable(record)) {
                    items.add(InfoItem("non_tradeable_warning_icon", R.drawable.warning_icon_quote_info, null))
                }
            }

            // Each fate id is looked up in PersistentSettings. An entry is kept only if it is not
            // hidden and has an icon, and in read-only mode only if it is also tradeable. A null
            // settings instance yields no fate items.
            record.fates()?.also { fates ->
                fates
                    .mapNotNull { fateId ->
                        PersistentSettings.getInstance()?.getEntry(fateId)?.takeIf {
                            !it.isHidden &&
                                    it.getIcon(section.recyclerView.context) != null &&
                                    (!section.readOnly || it.isTradeable())
                        }?.run {
                            InfoItem(
                                fateId,
                                null,
                                label(section.view.context)
                            )
                        }
                    }.takeIf { it.isNotEmpty() }?.also {
                        items += it
                    }
            }

            val isEmpty = (items.isEmpty())
            // The section is hidden only when read-only and empty. For example, a read-only record
            // with only non-tradeable fates disappears, while an editable empty record shows the
            // fallback info icon.
            val shouldShow = !(isEmpty && section.readOnly)

            if (isEmpty && !section.readOnly) {// fallback info icon
                items += InfoItem("info_icon", R.drawable.info_icon_11dp, null)
            }

            section.container.visibility = if (shouldShow) View.VISIBLE else View.GONE
            // For example, 3 items use the horizontal linear layout and 4 or more switch to the
            // four-column grid.
            section.recyclerView.layoutManager = if (items.filterNotNull().size < 4) section.linearLayoutManager else section.gridLayoutManager
            section.adapter.submitList(items.filterNotNull())
        }
    }

}
