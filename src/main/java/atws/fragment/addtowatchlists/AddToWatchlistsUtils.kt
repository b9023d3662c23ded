/*
 * Routes a record to the right add-to-watchlist UI and supports that UI afterwards. An event
 * contract that has both side conids goes to the side chooser dialog, and anything else goes
 * straight to the bottom sheet. After an add, a snackbar can offer to open the watchlist selector,
 * either through a caller-supplied block or by launching the root container activity at a page
 * index. A proposed watchlist name is checked against the current quote pages before it is
 * created.
 */
package atws.fragment.addtowatchlists

import atws.app.R
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentManager
import app.attrs.AppContext
import atws.activity.main.RootContainerActivity
import atws.activity.navmenu.NavMenuHandler
import atws.activity.quotes.simplified.WatchlistSelectorFragment
import com.google.android.material.snackbar.Snackbar
import app.contract.Contract
import control.EventContractData
import control.Record
import control.ControlRegistry
import matching.ContractMatcher
import watchlist.QuotesPageManager
import resources.ResourceStrings

object AddToWatchlistsUtils {

    /**
     * Both conditions must hold: the session tracker must be ready and the app context must allow
     * watchlists.
     */
    @JvmStatic
    fun canAddToWatchlist(): Boolean =
        ControlRegistry.getInstance().sessionTracker.isReady() &&
            AppContext.instance().allowsWatchlists()

    @JvmStatic
    fun addRecordToWatchlists(
        record: Record,
        fragmentManager: FragmentManager,
        context: Context,
        quotePersistentItem: Contract,
        scrollToEnd: Boolean
    ) {
        val yesConid = record.yesSideConid()
        val noConid = record.noSideConid()
        // A record needs both side conids to use the side dialog. In that branch
        // quotePersistentItem and scrollToEnd are not used.
        if (record.isEventContract() && yesConid != null && noConid != null) {
            // Two contracts are built, YES first and then NO, so that the dialog can filter them
            // by side.
            val quotes = listOf(
                Contract.ContractDetailsLaunchBuilder(yesConid)
                    .setEventContract(true)
                    .setSide(EventContractData.Side.YES)
                    .build(),
                Contract.ContractDetailsLaunchBuilder(noConid)
                    .setEventContract(true)
                    .setSide(EventContractData.Side.NO)
                    .build()
            )
            AddToWatchlistsDialog.show2(quotes, context, fragmentManager)
        } else {
            AddToWatchlistsBottomSheetDialogFragment.showDialog(
                listOf(quotePersistentItem),
                fragmentManager,
                scrollToEnd = scrollToEnd
            )
        }
    }

    fun showSnackbar(
        activity: Activity,
        anchor: View,
        message: String,
        watchlistPageIndex: Int,
        openWatchlistBlock: (() -> Unit)? = null,
        setListener: Boolean = true
    ): Snackbar {
        val snackBar = Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT)
        // An index of -1 or lower means there is no page to open. With setListener false the
        // snackbar is also a plain message with no action.
        if (watchlistPageIndex > -1 && setListener) {
            snackBar.setAction(
                ResourceStrings.getString(R.string.ADDTOWATCHLIST_OPENED)
            ) { openWatchlistSelector(openWatchlistBlock, activity, watchlistPageIndex, it) }
        }
        snackBar.show()
        return snackBar
    }

    private fun openWatchlistSelector(
        openWatchlistBlock: (() -> Unit)?,
        activity: Activity,
        watchlistPageIndex: Int,
        v: View?
    ) {
        // A supplied block takes precedence, and the page index is then ignored.
        if (openWatchlistBlock != null) {
            openWatchlistBlock.invoke()
        } else {
            // The fragment class to host, the open_in_root flag and the page index travel as
            // intent extras.
            val intent = Intent(activity, RootContainerActivity::class.java).apply {
                putExtra(
                    "atws.root.fragment",
                    WatchlistSelectorFragment::class.java
                )
                putExtra("open_in_root", true)
                putExtra("atws.form.quotes.watchlist_page_index", watchlistPageIndex)
            }
            NavMenuHandler.openNavIntent(activity, intent)
        }
    }

    fun validateWatchlistName(watchlistName: String?): String? {
        // Both null and blank names fail here because the safe-call result is null or true, and
        // neither equals false. For example, null gives the empty-name error, "  " gives the same
        // error, and "A" passes on to the next check.
        if (watchlistName?.isBlank() != false) return ResourceStrings.getString(R.string.ADD_TO_WATCHLIST_EMPTY_NAME)
        // Checks run in order: empty, duplicate, limit. The first failure returns its message, and
        // null means the name is usable. The duplicate test is an exact string match against every
        // page name.
        if (ContractMatcher.settings().quotePages().any { it.pageName() == watchlistName }) return ResourceStrings.getString(
            R.string.TITLE_DUPLICATE_FOUND
        )
        // The limit counts all quote pages, not only watchlist pages.
        if (ContractMatcher.settings().quotePages().size >= QuotesPageManager.MAX_PAGE_COUNT) return ResourceStrings.getString(
            R.string.CAN_NOT_CREATE_WATCHLIST_EXCEEDED_LIMIT
        )
        return null
    }
}
