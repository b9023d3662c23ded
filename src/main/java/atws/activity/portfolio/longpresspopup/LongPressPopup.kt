package atws.activity.portfolio.longpresspopup

import app.trading.popup.LongPressPopupSubscriptionLogic
import atws.app.R
import portfolio.Position
import utils.popup.GeneralPopupListItem

/**
 * The long press popup of the portfolio's rows: the data side of the popup (its legs and records
 * subscribed while it is shown) that a portfolio subscription holds for its rows.
 */
class LongPressPopup : LongPressPopupSubscriptionLogic() {

    /** The position's popup items: the actions its row offers, in enum order (the item's id is the action's). */
    fun getActions(position: Position): List<GeneralPopupListItem> =
        PortfolioLongPressPopupItem.entries.filter { it.allowed(position) }.map { GeneralPopupListItem(it.name, GeneralPopupListItem.Params(R.string.CLOSE_POSITION)) }

    /** The rows were updated: an open popup reads its items again. */
    fun refresh() = refreshView()
}
