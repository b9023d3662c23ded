package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.manageitems.ManageableItemsStore
import app.manageitems.PortfolioRibbonItemsStore
import app.manageitems.TransactionHistoryPagesStore

/**
 * The manage-items screen's model: the store of the list it edits, picked by the storage key that
 * the screen was opened with.
 */
class ManageItemsViewModel(application: Application, private val state: SavedStateHandle) : AndroidViewModel(application) {

    private val store: ManageableItemsStore by lazy {
        when (val key = state.get<String>("STORAGE_KEY_ARGUMENT")) {
            PortfolioRibbonItemsStore.STORAGE_KEY -> PortfolioRibbonItemsStore()
            TransactionHistoryPagesStore.STORAGE_KEY -> TransactionHistoryPagesStore()
            else -> throw IllegalArgumentException("No managed list is kept under $key")
        }
    }

    fun getItemsStore(): ManageableItemsStore = store
}
