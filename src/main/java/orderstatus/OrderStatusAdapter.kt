/*
 * Lists every order status color as a row. The adapter reads the ordered color/string-resource
 * pairs from OrderStatusColors once and reports their count. For each position it binds that pair
 * into a view holder. The holder tints an icon with the parsed hex color and sets the text from
 * the resource id.
 */
package orderstatus

import atws.app.R
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import utils.inflate

class OrderStatusAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val statuses = OrderStatusColors.toPairList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderStatusViewHolder {
        return OrderStatusViewHolder(parent)
    }

    override fun getItemCount(): Int = statuses.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val i = statuses[position]
        (holder as OrderStatusViewHolder).bind(i)
    }

    class OrderStatusViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        // order status list item layout
        inflate(
            parent,
            2131624707
        )
    ) {
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val text: TextView = itemView.findViewById(R.id.text)

        fun bind(orderStatusDescription: Pair<String, Int>) {
            ImageViewCompat.setImageTintList(
                icon,
                ColorStateList.valueOf(Color.parseColor(orderStatusDescription.first))
            )
            text.setText(orderStatusDescription.second)
        }
    }
}
