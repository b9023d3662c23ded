/*
 * Supplies the view holder for order footer rows in a table. Each holder finds its label and
 * colour indicator once and gives the indicator a drawable with rounded top corners. On every bind
 * it fills the label and re-tints that same drawable from the row's colour code.
 */
package atws.shared.ui.table

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import app.lorrevik.OrderListUtils
import app.ids.DimenIds
import app.ids.ViewIds
import app.orders.table.OrderFooterRow
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import resources.ResourceStrings
import rows.TableRow

class RowTableAdapter : BaseTableRowFactory(100, 3, -1, arrayOf("")) {

    override fun createViewHolder(itemView: View): RowViewHolder {
        return RowViewHolder(itemView)
    }

    class RowViewHolder(itemView: View) : ColumnViewHolder(itemView) {

        private val label: TextView
        private val tintView: View

        init {
            label = itemView.requireViewById(ViewIds.rowLabels)
            tintView = itemView.requireViewById(ViewIds.colorIndicator)

            val shapeAppearance = ShapeAppearanceModel().toBuilder()
            shapeAppearance.setTopLeftCorner(CornerFamily.ROUNDED, ResourceStrings.getDimension(DimenIds.rowCornerRadius).toFloat())
            shapeAppearance.setTopRightCorner(CornerFamily.ROUNDED, ResourceStrings.getDimension(DimenIds.rowCornerRadius).toFloat())
            // The shape drawable is built once per holder, and bindRow only swaps its tint list,
            // so recycled holders keep the rounded corners.
            tintView.background = MaterialShapeDrawable(shapeAppearance.build())
        }

        override fun bind(row: TableRow) {
            // Any row that is not an OrderFooterRow fails this cast with a ClassCastException.
            bindRow(row as OrderFooterRow)
        }

        fun bindRow(row: OrderFooterRow) {
            // Labels are joined in order, e.g. ["Buy", "Day"] shows "Buy, Day".
            label.text = row.labels().joinToString(separator = ", ")

            val textColor = row.colorCode()
            val backgroundColor = OrderListUtils.colorFor(textColor, tintView.context)
            tintView.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        }
    }

    companion object
}
