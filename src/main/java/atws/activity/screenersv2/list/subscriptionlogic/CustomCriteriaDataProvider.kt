/*
 * Keeps the set of sortable columns and the one currently selected. Column taps, known scanner
 * sort ids and item refreshes each update selectedItem, while the sort direction is stored inside
 * the item itself.
 */
package atws.activity.screenersv2.list.subscriptionlogic

internal class CustomCriteriaDataProvider {
    var items = emptySet<ScreenerSortIdItem>()
    var selectedItem: ScreenerSortIdItem? = null

    /**
     * Returns false when no item has this column id. Tapping the already selected column flips its
     * direction and returns the flip's result. Any other column becomes selected with its current
     * direction and returns true.
     */
    fun selectColumn(columnId: String): Boolean {
        val item = items.find {
            it.columnId == columnId
        } ?: return false

        selectedItem?.apply {
            if (this.columnId == item.columnId) {
                return toggleScanner()
            }
        }

        selectedItem = item
        return true
    }

    fun selectScannerSortId(scannerSortId: String) {
        val item = items.find {
            (it.scannerAsc == scannerSortId || it.scannerDesc == scannerSortId)
        } ?: return

        // Only the opposite id is toggled to, so an item whose selectedScanner already equals
        // scannerSortId is left unchanged.
        if (item.selectedScanner != scannerSortId) {
            item.toggleScanner()
        }
        selectedItem = item
    }

    fun updateItems(items: Set<ScreenerSortIdItem>, scannerSortId: String?) {
        this.items = items
        selectedItem?.also {
            // Only when the selected column is missing from the new set is it replaced, by the
            // item owning scannerSortId, or by null if no item owns it.
            if (!items.any { item -> item.columnId == it.columnId }) {
                selectedItem = items.find { item ->
                    item.scannerAsc == scannerSortId || item.scannerDesc == scannerSortId
                }
            }
        }
    }
}
