package atws.activity.portfolio.longpresspopup

import app.trading.popup.LongPressPopupSubscriptionLogic

/**
 * The long press popup of the portfolio's rows: the data side of the popup (its legs and records
 * subscribed while it is shown) that a portfolio subscription holds for its rows.
 */
class LongPressPopup : LongPressPopupSubscriptionLogic()
