/*
 * Shows screener filter choices in a RecyclerView, one row per ScreenerSelectorItem with its
 * title, selection state and an optional icon. ListAdapter diffs each submitted list with
 * FilterItemDiff.callback, and a tap on a row reports that item's code through FilterListener.
 */
package atws.activity.screenersv2.list

import atws.app.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import screenerlist.FilterItemDiff
import screenerlist.ScreenerSelectorItem

class FilterListAdapter(context: Context, private val listener: FilterListener) :
    ListAdapter<ScreenerSelectorItem, FilterListAdapter.FilterViewHolder>(FilterItemDiff.callback) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder =
        FilterViewHolder(parent)

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        // getItem is asserted non-null, so a null entry in the submitted list throws here.
        val item = getItem(position)!!
        holder.bindFilter(item)
    }

    inner class FilterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.selvetro_filter_item, parent, false)
    ) {
        private val titleView: TextView = itemView.findViewById(R.id.filterTitleTV)
        private val iconView: ImageView = itemView.findViewById(R.id.imageView)

        init {
            // The listener is set once per holder and looks up the position at click time, so it
            // stays correct after rebinding or moves; NO_POSITION means the holder is no longer
            // tied to an item and the tap is dropped.
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener.onFilterSelected(getItem(position).code())
                }
            }
        }

        fun bindFilter(item: ScreenerSelectorItem) {
            // Selection is shown through the row's activated state, and a row without an icon
            // collapses the icon's space with GONE.
            itemView.isActivated = item.isSelected()
            titleView.text = item.title()
            if (item.hasIcon()) {
                iconView.visibility = View.VISIBLE
            } else {
                iconView.visibility = View.GONE
            }
        }
    }

    interface FilterListener {
        fun onFilterSelected(code: String)
    }
}
