package quoteinfo

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import atws.activity.contractdetails.quoteinfopermission.IQuoteInfoPermissionItem

/**
 * Rows of the quote info list are the same row when their kind and id are, and show the same when
 * they are equal.
 */
object ItemDiffCallback : DiffUtil.ItemCallback<IQuoteInfoPermissionItem>() {
    override fun areItemsTheSame(oldItem: IQuoteInfoPermissionItem, newItem: IQuoteInfoPermissionItem): Boolean =
        oldItem.itemType == newItem.itemType && oldItem.id == newItem.id

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: IQuoteInfoPermissionItem, newItem: IQuoteInfoPermissionItem): Boolean =
        oldItem == newItem
}
