/*
 * Connects a DefaultEditorScreenLogic to a RecyclerView. It builds the adapter with the logic as
 * its listener, installs it, and then registers itself with the logic so change reports come back
 * here. Each insert, remove and move callback forwards straight to the matching adapter notify
 * call, so the logic must update its items before calling. An optional snackbar offers undo of the
 * last removal through the logic; without a config, no snackbar appears.
 */
package atws.shared.ui.defaulteditorscreen

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import app.ids.StringIds
import resources.ResourceStrings
import utils.ViewInflater

/**
 * Standard implementation of [DefaultEditorScreenView].
 */
class DefaultEditorScreenViewImpl(
    private val defaultEditorScreenViewModelLogic: DefaultEditorScreenLogic,
    private val undoSnackbarConfig: UndoSnackbarConfig?,
    private val recyclerView: RecyclerView
): DefaultEditorScreenView {
    /**
     * The logic is passed as the adapter listener, so it also supplies items, drawables,
     * removability and group state.
     */
    private val adapter: DefaultEditorAdapter = DefaultEditorAdapter(recyclerView, defaultEditorScreenViewModelLogic)

    init {
        recyclerView.adapter = adapter
        // Registration follows installing the adapter, so callbacks from the logic reach an
        // adapter that is already attached.
        defaultEditorScreenViewModelLogic.attachFragmentLogic(this)
    }

    override fun onRangeInserted(positionStart: Int, itemCount: Int) {
        adapter.notifyItemRangeInserted(positionStart, itemCount)
    }

    override fun onItemInserted(position: Int) {
        adapter.notifyItemInserted(position)
    }

    override fun onRangeRemoved(positionStart: Int, itemCount: Int) {
        adapter.notifyItemRangeRemoved(positionStart, itemCount)
    }

    override fun onItemRemoved(position: Int) {
        adapter.notifyItemRemoved(position)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        adapter.notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Persists group states through the logic only when this method is called.
     */
    fun commitChanges() {
        defaultEditorScreenViewModelLogic.saveGroupStates()
    }

    override fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    override fun showUndoSnackbar(itemName: String) {
        // A null config skips the snackbar, so no undo is offered. The 3000 is a custom duration,
        // and the action label comes from string resources.
        undoSnackbarConfig?.let {
            // Duration in milliseconds
            Snackbar.make(it.snackbarContextViewProvider(), it.undoDescriptionProvider(itemName), 3000)
                .setAction(ResourceStrings.string(StringIds.undo)) {
                    defaultEditorScreenViewModelLogic.undoLastRemoval()
                }
                .show()
        }
    }

    override fun highlightItem(position: Int) {
        ViewInflater.highlight(recyclerView, position)
    }

    override fun scrollToItem(position: Int) {
        recyclerView.smoothScrollToPosition(position)
    }

    /**
     * By default the description formats the undoDescription string with the removed item's name.
     */
    class UndoSnackbarConfig(
        val snackbarContextViewProvider: () -> View,
        val undoDescriptionProvider: (String) -> String = { name -> ResourceStrings.getFormattedString(StringIds.undoDescription, name) }
    )
}
