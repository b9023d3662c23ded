/*
 * Portfolio fragment subscription that also holds a single long-press popup, created together with
 * the subscription itself.
 */
package atws.activity.portfolio

import atws.activity.portfolio.longpresspopup.LongPressPopup
import atws.shared.activity.base.BaseSubscription

class PortfolioLongPressFragment(
    model: PortfolioTableModel,
    key: BaseSubscription.SubscriptionKey
) : PortfolioFragmentSubscription(model, key) {

    val longPressPopup: LongPressPopup = LongPressPopup()
}
