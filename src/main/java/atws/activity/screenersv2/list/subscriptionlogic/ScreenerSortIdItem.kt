/*
 * Describes one sortable column with optional ascending and descending scanner ids and the id
 * currently in use. toggleScanner switches between the two ids, and the factory builds an item
 * only when a usable starting id exists.
 */
package atws.activity.screenersv2.list.subscriptionlogic

internal data class ScreenerSortIdItem(
    val columnId: String,
    val scannerAsc: String?,
    val scannerDesc: String?,
    var selectedScanner: String
) {

    val isAscending: Boolean
        get() = selectedScanner == scannerAsc

    /**
     * Returns false, leaving selectedScanner unchanged, when neither id exists or the opposite id
     * is null. Returns true without any change when selectedScanner matches neither id.
     */
    fun toggleScanner(): Boolean {
        if (scannerAsc == null && scannerDesc == null) {
            return false
        }

        if (selectedScanner == scannerAsc) {
            return scannerDesc?.also {
                selectedScanner = it
            } != null
        }

        if (selectedScanner == scannerDesc) {
            return scannerAsc?.also {
                selectedScanner = it
            } != null
        }

        return true
    }

    companion object ScreenerSortIdItemFactory {
        /**
         * Prefers ascending when asked and when it exists, and otherwise falls back to descending.
         * For example, startWithAsc true with scannerAsc null starts on scannerDesc, and the
         * result is null if scannerDesc is also null.
         */
        fun create(
            columnId: String,
            scannerAsc: String?,
            scannerDesc: String?,
            startWithAsc: Boolean
        ) = if (startWithAsc && scannerAsc != null) {
            ScreenerSortIdItem(columnId, scannerAsc, scannerDesc, scannerAsc)
        } else if (scannerDesc != null) {
            ScreenerSortIdItem(columnId, scannerAsc, scannerDesc, scannerDesc)
        } else {
            null
        }
    }
}
