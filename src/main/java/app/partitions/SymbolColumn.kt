/*
 * Defines a single-title contract column. A position shows its symbol and a plain record shows its
 * contract name. The holder writes that text in italic for emphasized positions and normal style
 * otherwise. On portfolio table rows the holder also toggles a centre icon from session, app type
 * and position availability. The column contributes no column ids.
 */
package app.partitions

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import atws.app.R
import columns.BaseColumn
import columns.BaseColumn.BaseColumnHolder
import control.AppType
import control.Record
import control.ControlRegistry
import atws.activity.portfolio.PortfolioTableModel.PortfolioTableRow
import portfolio.Position
import resources.ResourceStrings
import rows.TableRow
import common.StringUtils

class SymbolColumn(title: String?, width: Int) : BaseColumn(title, -1, width, 17, R.layout.grid_symbol_cell, arrayOf<String>(ResourceStrings.getString(R.string.CONTRACT))) {


    init {
        setCellStyle(R.style.group_symbol_text)
        setHeaderStyle(R.style.position_header_text)
    }

    override fun applyTextStyle(view: TextView?) {
        view?.run {
            setText(this@SymbolColumn.getTitle())
            gravity = this@SymbolColumn.getGravity()
        }
    }

    override fun createHolder(view: View?): BaseColumnHolder? {
        return SymbolColumnHolder(view, this, viewType)
    }

    override fun getPositionText(position: Position): String {
        return position.getSymbol()
    }

    override fun getColumnIds(): Array<Int> {
        return arrayOf()
    }

    override fun getRecordText(record: Record): String {
        return record.getContractName()
    }

    class SymbolColumnHolder(view: View?, val column: SymbolColumn, type: Int) :
        BaseColumnHolder(view, R.id.position_name, type) {
        val iconView: ImageView?

        init {
            iconView = view?.findViewById<ImageView>(R.id.centerImage)
        }

        override fun getCellText(position: Position?): String {
            return if (position != null) {
                column.getPositionText(position)
            } else {
                ""
            }
        }

        /**
         * An empty name only clears the text and leaves the typeface as the previous bind set it.
         */
        override fun bindRow(index: Int, r: TableRow) {
            val name = getText(r)
            if (StringUtils.isNotEmpty(name)) {
                getTextView().text = name
                val p: Position? = BaseColumn.toPosition(r)
                // A row without a position is shown in the normal style. The typeface is set
                // in both cases so a recycled view loses an earlier italic.
                getTextView().setTypeface(getTextView().typeface, if (p?.isEmphasized() == true) Typeface.ITALIC else Typeface.NORMAL)
            } else {
                getTextView().text = ""
            }

            // Other row types leave the icon as it was. The icon shows only when the session is
            // active, the app is the HSBC type, and the position reports not available; a missing
            // position hides it.
            if (r is PortfolioTableRow) {
                iconView?.run {
                    val show = ControlRegistry.instance().sessionTracker().isActive()
                            && AppType.hsbc()
                            && r.getPosition()?.isAvailable() == false
                    this.visibility = if (show) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
