/*
 * Binds one web-app column's value for a row into a cell. After the base binding, it shows a dash
 * when the text is empty. It then shows either the icon or the text, depending on whether the icon
 * view ended up with a drawable.
 */
package sydalio

import atws.app.R
import android.view.View

import atws.shared.sydalio.WebAppBasedViewHolder
import atws.shared.sydalio.WebAppColumn
import atws.shared.util.BaseUIUtil

import rows.TableRow

/**
 * Column view holder.
 *
 */
internal class ColumnValueViewHolder(column: WebAppColumn<*>, parent: View)
    : WebAppBasedViewHolder(column, parent, R.id.CELL_subtitle, 0, false) {

    private val textColor = BaseUIUtil.getViewThemeColor(parent, R.attr.text_primary_dark)

    override fun bindRow(i: Int, row: TableRow?) {
        super.bindRow(i, row)

        // for empty cell value show a "-" symbol
        val currentText = BaseUIUtil.removeUnicodeFormattingCharacters(textView().text.toString())
        // Formatting characters are stripped before the check, so text made only of invisible
        // marks still counts as empty.
        if (currentText.isEmpty()) {
            textView().apply {
                text = "-"
                setTextColor(textColor)
                background = null
            }
        }

        iconView?.also { imageView ->
            val hasImage = imageView.drawable != null
            imageView.visibility = if (hasImage) View.VISIBLE else View.GONE
            textView().visibility = if (hasImage) View.GONE else View.VISIBLE
        }
    }
}
