package atws.shared.activity.orders.oe2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import items.DescribedItem
import resources.ResourceStrings

/**
 * A list of times in force (DescribedItem rows: title, description, icon): the row tapped is the
 * selected one and shows activated. It keeps the lists it is attached to.
 */
abstract class BaseTifAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<DescribedItem> = ArrayList()
    val attachedrecyclerViews: MutableList<RecyclerView> = ArrayList()
    private var selectedPosition = RecyclerView.NO_POSITION

    fun getItem(position: Int): DescribedItem = items[position]

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedrecyclerViews.add(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        attachedrecyclerViews.remove(recyclerView)
    }

    fun bindHolder(holder: BaseTifViewHolder, position: Int) {
        holder.setActivated(position == selectedPosition)
    }

    fun select(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    abstract class BaseTifViewHolder(parent: ViewGroup, adapter: BaseTifAdapter, layoutRes: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {
        private var item: DescribedItem? = null

        init {
            itemView.setOnClickListener { adapter.select(bindingAdapterPosition) }
        }

        fun bindItem(item: DescribedItem) {
            this.item = item
        }

        /** Shows the item's title, description and icon. */
        fun refresh() {
            item?.let {
                itemView.findViewById<TextView>(ViewIds.title)?.text = it.title
                descriptionView().text = ResourceStrings.getString(it.descriptionResource)
                itemView.findViewById<ImageView>(ViewIds.icon)?.setImageResource(it.iconResource)
            }
        }

        fun setActivated(activated: Boolean) {
            if (itemView.isActivated != activated) {
                itemView.isActivated = activated
                onActivatedChanged(activated)
            }
        }

        open fun onActivatedChanged(activated: Boolean) {
        }

        fun descriptionView(): TextView = itemView.findViewById(ViewIds.itemDescription)
    }
}
