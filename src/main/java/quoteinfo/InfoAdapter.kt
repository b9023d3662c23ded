package quoteinfo

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import atws.shared.sydalio.ImpactIconLoader

/**
 * The icons of a quote's info strip: each item shows its drawable (a local one, or the server's icon
 * of its id) above its label.
 */
class InfoAdapter : ListAdapter<InfoItem, InfoAdapter.InfoViewHolder>(DIFF) {

    class InfoViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
        val view = TextView(parent.context)
        view.gravity = Gravity.CENTER
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return InfoViewHolder(view)
    }

    override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
        val item = getItem(position)
        val context = holder.textView.context
        val icon = item.iconResId?.let { AppCompatResources.getDrawable(context, it) } ?: ImpactIconLoader.loadIcon(context, item.id)
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
        holder.textView.text = item.label
        holder.textView.contentDescription = item.label ?: item.id
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<InfoItem>() {
            override fun areItemsTheSame(oldItem: InfoItem, newItem: InfoItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: InfoItem, newItem: InfoItem) = oldItem == newItem
        }
    }
}
