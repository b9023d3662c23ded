package atws.shared.ui.manageitems

/**
 * The saved order of a managed list: the ids shown (in order) and the ids offered but not shown.
 * Stored as JSON.
 */
class ManageableItemConfig(private val visible: List<String>, private val available: List<String>) {
    fun visibleItems(): List<String> = visible ?: emptyList()

    fun availableItems(): List<String> = available ?: emptyList()
}
