/*
 * A section holder that always returns its own row view as the item view.
 */
package app.partitions

import android.view.View
import app.portfolio.rows.SectionViewHolder

class RowViewHolder(val rowView: View) : SectionViewHolder(rowView) {
    override fun getItemView(view: View?, position: Int): View? {
        return rowView
    }
}
