/*
 * Icon column that shows an image chosen by each row's icon key. The holder keeps a reference to
 * its column, so updateValue can call extractValue, which reads iconKey from the record.
 * ImpactIconLoader then turns a non-empty key into a drawable. fieldIds reports ICON as the
 * column's only field id.
 */
package app.selectcontract.ui

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import atws.shared.sydalio.ImpactIconLoader
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.TableColumn
import control.ContractRecord
import control.Record
import rows.TableRow
import columns.ColumnIds

class SymbolIconColumn(name: String, widthInPercent: kotlin.Int) :
    TableColumn(name, widthInPercent, Gravity.CENTER, R.id.symbol_icon_column, arrayOf(ResourceStrings.getString(R.string.TABLE_COLUMN_ICONS))) {

    init {
        setHeaderLayoutId(R.layout.section_column_view)
        setValueLayoutId(R.layout.n_quick_add_column_value_view)
    }

    override fun createViewHolder(view: View?): ColumnViewHolder {
        // Passing the column lets the holder reach extractValue for the rows it draws.
        return IconViewHolder(view,this)
    }

    override fun bindHeader(view: TextView?) {
        view?.also {
            it.text = headerText()
            it.gravity = headerGravity()
        }
    }

    class IconViewHolder(view: View?, val column: SymbolIconColumn) :
        ColumnViewHolder(view) {

        val iconView: ImageView? = view?.findViewById(R.id.column_icon)
        val textView: TextView? = view?.findViewById(R.id.column_icon_bottom_label)

        init {
            // The bottom label is blanked once at creation, and this holder never sets it again.
            textView?.setText("")
        }

        /**
         * The icon is cleared when the row has no record or the icon key is empty. Otherwise
         * ImpactIconLoader picks the drawable for the key.
         */
        override fun updateValue(row: TableRow?) {
            // A null row or record leaves value null, which fails the isNotEmpty check, so the
            // image is cleared.
            val value = TableColumn.recordOf(row)?.let { column.extractValue(it) }
            iconView?.let { imageView ->
                imageView.setImageDrawable(if (StringUtils.isNotEmpty(value)) ImpactIconLoader.loadIcon(imageView.context, value) else null)
            }
        }
    }

    /**
     * Throws ClassCastException for a ContractRecord that is not a Record.
     */
    override fun extractValue(record: ContractRecord): String {
        return (record as Record).iconKey()
    }

    override fun fieldIds(): Array<Int> {
        return arrayOf(ColumnIds.ICON)
    }
}
