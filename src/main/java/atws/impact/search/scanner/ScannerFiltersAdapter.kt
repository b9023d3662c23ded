package atws.impact.search.scanner

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView

/** The filters of a scanner page, each a checkable row; the checked ones are the selection. */
class ScannerFiltersAdapter : RecyclerView.Adapter<ScannerFiltersAdapter.Holder>() {
    private var options: Array<ScannerSubscription.ScannerOption> = emptyArray()
    private val selected = LinkedHashSet<String>()

    fun setOptions(newOptions: Array<ScannerSubscription.ScannerOption>, prevOptions: List<ScannerSubscription.SelectedOption>?) {
        options = newOptions
        selected.clear()
        prevOptions?.forEach { selected.add(it.id) }
        notifyDataSetChanged()
    }

    fun getSelectedItems(): List<ScannerSubscription.SelectedOption> =
        options.filter { selected.contains(it.id) }.map { ScannerSubscription.SelectedOption(it) }

    fun getOptionsToApply(): List<ScannerSubscription.SelectedOption> = getSelectedItems()

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(LayoutInflater.from(parent.context)
        .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val option = options[position]
        holder.view.text = option.name
        holder.view.isChecked = selected.contains(option.id)
        holder.view.setOnClickListener {
            if (!selected.remove(option.id)) selected.add(option.id)
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }

    class Holder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)
}
