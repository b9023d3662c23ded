package atws.shared.ui.defaulteditorscreen

/**
 * The screen of an editor list (DefaultEditorScreenViewImpl): the presenter tells it which rows
 * changed, and asks it to offer undo, scroll to or highlight a row.
 */
interface DefaultEditorScreenView {
    fun onRangeInserted(positionStart: Int, itemCount: Int)
    fun onItemInserted(position: Int)
    fun onRangeRemoved(positionStart: Int, itemCount: Int)
    fun onItemRemoved(position: Int)
    fun onItemMoved(fromPosition: Int, toPosition: Int)
    fun notifyDataSetChanged()
    fun showUndoSnackbar(itemName: String)
    fun highlightItem(position: Int)
    fun scrollToItem(position: Int)
}
