package atws.activity.screenersv2.location

import androidx.recyclerview.widget.DiffUtil

/**
 * A location row is the same row when its code is the same; it is drawn again when anything in it
 * changed (its selection, its name or its indent).
 */
object LocationItemCallback : DiffUtil.ItemCallback<UIScreenerLocationItem>() {
    override fun areItemsTheSame(oldItem: UIScreenerLocationItem, newItem: UIScreenerLocationItem): Boolean =
        oldItem.code == newItem.code

    override fun areContentsTheSame(oldItem: UIScreenerLocationItem, newItem: UIScreenerLocationItem): Boolean =
        oldItem == newItem
}
