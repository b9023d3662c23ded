package atws.impact.quotes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.contract.Contract
import atws.app.R
import contract.ContractMessage
import contract.ContractSelector
import fields.FieldDefs
import resources.ResourceStrings
import watchlist.QuotesPage
import watchlist.QuotesPageManager

/**
 * Impact's quick add: contracts go to (or leave) the default watchlist, the first of the user's
 * watchlists, at once; the screens that show contracts hear the result as a local broadcast.
 */
object ImpactQuotesUtils {
    const val ACTION_ADD_TO_WATCHLIST_RESULT = "atws.impact.quotes.ADD_TO_WATCHLIST_RESULT"
    const val EXTRA_MESSAGE = "atws.impact.quotes.message"
    const val EXTRA_ERROR = "atws.impact.quotes.error"

    /** ADD puts the contracts in the default watchlist, REMOVE takes them out of it; NONE does nothing. */
    fun quickAddToWatchlist(quotes: List<Contract>, state: ContractSelector.QuickAddToWatchlist, lbManager: LocalBroadcastManager) {
        if (state == ContractSelector.QuickAddToWatchlist.NONE || quotes.isEmpty()) {
            return
        }
        val stored = QuotesPageManager.storedPages()
        if (stored.isEmpty()) {
            lbManager.sendBroadcast(Intent(ACTION_ADD_TO_WATCHLIST_RESULT).putExtra(EXTRA_ERROR, ResourceStrings.getString(R.string.ADD_TO_WATCHLIST_EMPTY_NAME)))
            return
        }
        val page = QuotesPage(stored.first())
        val add = state == ContractSelector.QuickAddToWatchlist.ADD
        var changed = false
        for (contract in quotes) {
            changed = (if (add) QuotesPageManager.addContract(page, contract) else QuotesPageManager.removeContract(page, contract)) || changed
        }
        val message = if (!changed) {
            null
        } else {
            ResourceStrings.getString(if (add) R.string.WATCHLIST_QUOTES_ADDED else R.string.WATCHLIST_QUOTES_REMOVED, page.getName())
        }
        lbManager.sendBroadcast(Intent(ACTION_ADD_TO_WATCHLIST_RESULT).apply {
            if (message != null) putExtra(EXTRA_MESSAGE, message)
        })
    }

    fun applyQuickAdd(quotes: List<Contract>, state: ContractSelector.QuickAddToWatchlist, lbManager: LocalBroadcastManager) {
        quickAddToWatchlist(quotes, state, lbManager)
    }

    /** The contracts of the searches (their CONID_EX) go to or leave the default watchlist. */
    fun addToWatchlist(contractsDefs: List<ContractMessage>, state: ContractSelector.QuickAddToWatchlist, lbManager: LocalBroadcastManager) {
        quickAddToWatchlist(contractsDefs.mapNotNull { def -> def.getFieldValue(FieldDefs.CONID_EX.getTag())?.let { Contract(it) } }, state, lbManager)
    }

    /** Hears the results of quick adds while registered: a message when the watchlist changed, else an error. */
    abstract class AddToWatchlistResultBroadcastReceiver : BroadcastReceiver() {
        abstract fun onResult(text: String)
        abstract fun onMessage(notifyMessage: String)
        abstract fun onError(intentValue: String)
        abstract fun showMessage(text: String)

        fun register(lbManager: LocalBroadcastManager) {
            lbManager.registerReceiver(this, IntentFilter(ACTION_ADD_TO_WATCHLIST_RESULT))
        }

        fun unregister(lbManager: LocalBroadcastManager) {
            lbManager.unregisterReceiver(this)
        }

        /** The context of the result being handled. */
        protected var context: Context? = null

        override fun onReceive(context: Context?, intent: Intent?) {
            this.context = context
            val error = intent?.getStringExtra(EXTRA_ERROR)
            if (error != null) {
                onError(error)
            } else {
                onResult(intent?.getStringExtra(EXTRA_MESSAGE) ?: "")
            }
        }
    }

    /** Shows a result's message and its error the screen's way (showMessage); a result without a message only notifies. */
    open class SimpleAddToWatchlistResultBroadcastReceiver : AddToWatchlistResultBroadcastReceiver() {
        override fun onResult(text: String) {
            onMessage(text)
        }

        override fun onMessage(notifyMessage: String) {
            if (notifyMessage.isNotEmpty()) {
                showMessage(notifyMessage)
            }
        }

        override fun onError(intentValue: String) {
            showMessage(intentValue)
        }

        override fun showMessage(text: String) {
            context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
        }
    }
}
