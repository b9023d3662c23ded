package app.manageitems

import atws.app.R
import atws.shared.persistent.UserPersistentStorage
import atws.shared.transactionhistory.TransactionHistoryPageType
import resources.ResourceStrings

/**
 * The tabs of the transaction history, in the user's order.
 */
class TransactionHistoryPagesStore : ManageableItemsStore(STORAGE_KEY) {

    override fun getLabelMap(): Map<String, String> = TransactionHistoryPageType.values().associate { it.codeName() to it.title() }

    override fun getCheckedMap(): Map<String, Boolean> = emptyMap()

    override fun getVisibilityMap(): Map<String, Boolean> = emptyMap()

    override fun getVisibleLimit(): Int = 0

    override fun getTitle(): String = ResourceStrings.getString(R.string.MANAGE_HISTORY_PAGES)

    override fun resetDefaults() {
        UserPersistentStorage.getStorageApi()?.let { ManageableItemsMigrator.saveDefaultHistoryPages(it) }
    }

    companion object {
        const val STORAGE_KEY = "TRANSACTION_HISTORY_PAGES"
    }
}
