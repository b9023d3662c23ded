package popup

import android.view.View

/** Shows a list of choices under a view (a screener row's picker); the chosen item is handed on. */
interface PopupListManager {
    /** The items by their labels (the selected one's label: selectedLabel); idOf tells the items apart. */
    fun <T> show(anchor: View, items: List<T>, selectedLabel: String?, idOf: (T) -> String, labelOf: (T) -> String, onSelected: (T) -> Unit)

    /** Closes a shown list; its screen is going away. */
    fun dispose()
}
