package atws.activity.quotes.longpresspopup

import atws.activity.quotes.simplified.SimplifiedWatchlistScreenType
import app.trading.popup.LongPressPopupSubscriptionLogic
import control.Record
import watchlist.QuotesPage
import utils.popup.GeneralPopupListItem

class WatchlistPopupListBuilder : LongPressPopupSubscriptionLogic() {
    fun buildPopupItems(
        record: Record,
        screenType: SimplifiedWatchlistScreenType,
        quotePage: QuotesPage
    ): List<GeneralPopupListItem> {
        // Legs are subscribed only when one of the two options entry points is allowed. This
        // happens before any allowed check runs.
        if (screenType.allowImpactOptionsEntryPoint() || screenType.allowOptionChainEntryPoint()) {
            subscribeLegs(record)
        }
        // The result keeps enum order. Entries that are not allowed are dropped, so the list can
        // be empty.
        return WatchlistLongPressPopupItem.entries.mapNotNull {
            if (it.allowed(record, quotePage, screenType)) {
                GeneralPopupListItem(it.id, it.generalPopupListItemParams)
            } else null
        }
    }

    /** The page's rows changed: an open popup's items may no longer hold, so it closes. */
    fun refresh() = dismissView()

    /** A row's record changed: an open popup reads its items again. */
    fun invalidate() = refreshView()
}
