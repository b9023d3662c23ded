package utils.popup

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

/**
 * A popup list anchored on a view (a long press menu). Subclasses give the entries (items(), read
 * each time the popup opens or is refreshed); an entry that is an [Item] shows its text and reports its id when
 * chosen, any other entry shows and reports its toString(). Choosing an entry closes the popup.
 */
abstract class ListPopup {

    /** An entry of a popup list. */
    interface Item {
        fun popupItemId(): String
        fun popupItemText(view: View): CharSequence
    }

    private var window: ListPopupWindow? = null
    private var entries: List<*> = emptyList<Any>()
    private var texts: ArrayAdapter<CharSequence>? = null

    abstract fun items(): List<*>

    /** Opens the popup under anchor, offset by offsetDp (in dp) from its start edge. */
    fun show(anchor: View, listener: CriteriaFlow.ItemClickListener, offsetDp: Int) {
        dismiss()
        entries = items()
        val popup = ListPopupWindow(anchor.context)
        popup.anchorView = anchor
        popup.horizontalOffset = (offsetDp * anchor.resources.displayMetrics.density).toInt()
        texts = ArrayAdapter<CharSequence>(anchor.context, android.R.layout.simple_list_item_1, textsOf(anchor))
        popup.setAdapter(texts)
        popup.isModal = true
        popup.setOnItemClickListener { _, _, position, _ ->
            val entry = entries[position]
            dismiss()
            listener.onItemClick((entry as? Item)?.popupItemId() ?: entry.toString())
        }
        popup.setOnDismissListener { if (window === popup) window = null }
        window = popup
        popup.show()
    }

    /** Reads the items again into the shown popup (the data they stand on changed). */
    fun refresh() {
        val anchor = window?.anchorView ?: return
        entries = items()
        texts?.run { clear(); addAll(textsOf(anchor)) }
    }

    private fun textsOf(anchor: View) = entries.map { (it as? Item)?.popupItemText(anchor) ?: it.toString() }

    fun isShowing(): Boolean = window?.isShowing == true

    /** Closes the popup (when its screen goes away or another one replaces it). */
    fun hide() {
        dismiss()
    }

    fun dismiss() {
        val popup = window
        window = null
        popup?.dismiss()
    }
}
