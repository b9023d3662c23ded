package app.manageitems

import atws.app.R
import atws.shared.persistent.UserPersistentStorage
import atws.shared.transactionhistory.TransactionHistoryPageType
import resources.ResourceStrings

/**
 * The tabs of the transaction history, in the user's order.
 */
class TransactionHistoryPagesStore : ManageableItemsStore(STORAGE_KEY) {

    override fun getLabelMap(): Map<String, String> = TransactionHistoryPageType.values().associate { it.codeName() to ResourceStrings.getString(labelOf(it)) }

    override fun getCheckedMap(): Map<String, Boolean> = emptyMap()

    override fun getVisibilityMap(): Map<String, Boolean> = emptyMap()

    override fun getVisibleLimit(): Int = 0

    override fun getTitle(): String = ResourceStrings.getString(R.string.MANAGE_HISTORY_PAGES)

    override fun resetDefaults() {
        UserPersistentStorage.getStorageApi()?.let { ManageableItemsMigrator.saveDefaultHistoryPages(it) }
    }

    companion object {
        const val STORAGE_KEY = "TRANSACTION_HISTORY_PAGES"

        private fun labelOf(page: TransactionHistoryPageType): Int = when (page) {
            TransactionHistoryPageType.ORDERS -> R.string.ORDERS
            TransactionHistoryPageType.TRADES -> R.string.TRADES
            TransactionHistoryPageType.RECURRING -> R.string.HISTORY_RECURRING
            TransactionHistoryPageType.TRANSACTIONS -> R.string.HISTORY_TRANSACTIONS
            TransactionHistoryPageType.DIRECT_DEBITS -> R.string.HISTORY_DIRECT_DEBITS
            TransactionHistoryPageType.CHECK_HISTORY -> R.string.HISTORY_CHECK_HISTORY
        }
    }
}
