/*
 * Shows an alert dialog with three tappable text views that let the user add every given contract,
 * only the NO-side ones, or only the YES-side ones to watchlists. Each click handler filters the
 * contract list held since construction and passes the result to addToWatchlists. That method
 * either quick-adds through a local broadcast or opens the bottom sheet fragment, and then
 * dismisses the dialog.
 */
package atws.fragment.addtowatchlists

import atws.app.R
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.impact.quotes.ImpactQuotesUtils
import contract.ContractSelector
import app.contract.Contract
import control.AppType
import control.EventContractData
import control.FeatureFlags

class AddToWatchlistsDialog(private val quotes: List<Contract>, providedContext: Context, private val fragmentManager: FragmentManager) : AlertDialog(providedContext) {

    companion object {
        @JvmStatic
        fun show2(quotes: List<Contract>, context: Context, fragmentManager: FragmentManager) {
            AddToWatchlistsDialog(quotes, context, fragmentManager).show()
        }
    }

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.add_to_negative_watchlist_dialog, null)
        setView(dialogView)
        // requireViewById throws if the inflated layout lacks the id, so the layout must define
        // all three views.
        dialogView.requireViewById<TextView>(R.id.selectedTxt).setOnClickListener { onSelectedClick(it) }
        dialogView.requireViewById<TextView>(R.id.noTxt).setOnClickListener { onNoClick(it) }
        dialogView.requireViewById<TextView>(R.id.yesTxt).setOnClickListener { onYesClick(it) }
    }

    private fun onSelectedClick(view: View) {
        addAllQuotes()
    }

    private fun onNoClick(view: View) {
        addNoSideQuotes()
    }

    private fun onYesClick(view: View) {
        addYesSideQuotes()
    }

    private fun addAllQuotes() {
        addToWatchlists(quotes)
    }

    private fun addNoSideQuotes() {
        // Contracts whose side is neither NO nor YES are reached only through the Selected option.
        addToWatchlists(quotes.filter { it.side() == EventContractData.Side.NO })
    }

    private fun addToWatchlists(quotes: List<Contract>) {
        // The impact app quick-adds directly unless the bottom-sheet flag is on; every other case
        // opens the bottom sheet with the same list.
        if (AppType.impact() && !FeatureFlags.useWatchlistBottomSheet()) {
            val lbManager = LocalBroadcastManager.getInstance(context)
            ImpactQuotesUtils.quickAddToWatchlist(quotes, ContractSelector.QuickAddToWatchlist.ADD, lbManager)
        } else {
            AddToWatchlistsBottomSheetDialogFragment.showDialog(
                quotes,
                fragmentManager
            )
        }
        // Both branches end here, so the chooser closes once any option is tapped, even when the
        // filtered list is empty.
        dismiss()
    }

    private fun addYesSideQuotes() {
        addToWatchlists(quotes.filter { it.side() == EventContractData.Side.YES })
    }
}
