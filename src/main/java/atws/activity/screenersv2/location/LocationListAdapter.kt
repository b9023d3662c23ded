/*
 * Shows location rows in a RecyclerView, fed by the lists submitted to this ListAdapter and
 * compared through LocationItemCallback. Each row is pushed right by its indent level, shows a
 * checkbox for its selection and a name, and reports a tap on the whole row to the listener as the
 * item's code. The adapter itself changes no selection state; only a newly submitted list changes
 * what the rows show.
 */
package atws.activity.screenersv2.location

import atws.app.R
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import resources.ResourceStrings
import utils.inflate

class LocationListAdapter(
    private val listener: LocationListener,
) : ListAdapter<UIScreenerLocationItem, LocationListAdapter.LocationViewHolder>(LocationItemCallback) {
    // Horizontal offset applied per indent level of a location
    private val guidelineOffset = ResourceStrings.getDimensionPixelSize(R.dimen.regular_quarter_view_size)

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) = bindItem(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder = LocationViewHolder(parent)

    private fun bindItem(holder: LocationViewHolder, position: Int) {
        // currentList is the list most recently submitted, so the position must be within it.
        holder.bind(currentList[position])
    }

    inner class LocationViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.screener_location_item)) {
        val guideline = itemView.requireViewById<Guideline>(R.id.indent_guideline)
        val checkBox = itemView.requireViewById<CheckBox>(R.id.location_is_selected)
        val label = itemView.requireViewById<TextView>(R.id.location_name)

        fun bind(item: UIScreenerLocationItem) {
            // The indent scales linearly: with an offset of 8 px, indentAmount 3 puts the
            // guideline at 24 px, and 0 puts it at the start.
            guideline.setGuidelineBegin(item.indentAmount * guidelineOffset)
            checkBox.isChecked = item.isSelected
            label.text = item.displayName
            // The listener is set again on every bind, so a recycled row reports the code of the
            // item it now shows, not the one it showed before.
            itemView.setOnClickListener { v -> onItemClick(item, v) }
        }

        private fun onItemClick(item: UIScreenerLocationItem, view: View) {
            listener.onLocationClick(item.code)
        }
    }

    interface LocationListener {
        fun onLocationClick(locationCode: String)
    }
}
