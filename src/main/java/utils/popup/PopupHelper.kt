package utils.popup

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.ListView
import popup.PopupListManager

/** The choices as a popup list under the view, the selected one checked; choosing one closes it. */
class PopupHelper : PopupListManager {
    private var window: ListPopupWindow? = null

    override fun <T> show(anchor: View, items: List<T>, selectedLabel: String?, idOf: (T) -> String, labelOf: (T) -> String, onSelected: (T) -> Unit) {
        dispose()
        val labels = items.map(labelOf)
        val popup = ListPopupWindow(anchor.context)
        popup.anchorView = anchor
        popup.setAdapter(ArrayAdapter(anchor.context, android.R.layout.simple_list_item_single_choice, labels))
        popup.isModal = true
        popup.setOnItemClickListener { _, _, position, _ ->
            dispose()
            onSelected(items[position])
        }
        window = popup
        popup.show()
        popup.listView?.let { list ->
            list.choiceMode = ListView.CHOICE_MODE_SINGLE
            labels.indexOf(selectedLabel).takeIf { it >= 0 }?.let { list.setItemChecked(it, true) }
        }
    }

    override fun dispose() {
        window?.dismiss()
        window = null
    }
}
