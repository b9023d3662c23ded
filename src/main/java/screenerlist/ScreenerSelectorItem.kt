package screenerlist

import androidx.recyclerview.widget.DiffUtil

/**
 * One entry of a screener category's selector: a screener by its code, under its title, or the
 * entry that opens more industries (shown with an icon); the selected one is marked.
 */
data class ScreenerSelectorItem(
    private val code: String,
    private val title: String,
    private val hasIcon: Boolean,
    private val isSelected: Boolean
) {
    fun code(): String = code

    fun title(): String = title

    fun hasIcon(): Boolean = hasIcon

    fun isSelected(): Boolean = isSelected
}

/** Selector entries are the same entry by code; one is drawn again when its title, icon or selection changed. */
object FilterItemDiff {
    @JvmField
    val callback = object : DiffUtil.ItemCallback<ScreenerSelectorItem>() {
        override fun areItemsTheSame(oldItem: ScreenerSelectorItem, newItem: ScreenerSelectorItem): Boolean =
            oldItem.code() == newItem.code()

        override fun areContentsTheSame(oldItem: ScreenerSelectorItem, newItem: ScreenerSelectorItem): Boolean =
            oldItem == newItem
    }
}
