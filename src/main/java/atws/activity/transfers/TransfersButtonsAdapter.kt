package atws.activity.transfers

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The transfer actions as rows of the transfers page: icon and title; a tap hands the button on.
 */
class TransfersButtonsAdapter(private val onClick: (TransfersButton) -> Unit) :
    ListAdapter<TransfersButton, TransfersButtonsAdapter.ButtonViewHolder>(DIFF) {

    class ButtonViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        val view = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
            textSize = 16f
        }
        return ButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        val button = getItem(position)
        holder.textView.text = button.primaryTitle
        holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(button.iconResId, 0, 0, 0)
        holder.textView.setOnClickListener { onClick(button) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TransfersButton>() {
            override fun areItemsTheSame(oldItem: TransfersButton, newItem: TransfersButton) = oldItem.actionType == newItem.actionType

            override fun areContentsTheSame(oldItem: TransfersButton, newItem: TransfersButton) = oldItem == newItem
        }
    }
}
