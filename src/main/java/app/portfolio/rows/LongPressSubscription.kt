/*
 * Model subscription that also holds a LongPressPopup, created together with the subscription.
 */
package app.portfolio.rows

import atws.activity.portfolio.longpresspopup.LongPressPopup
import atws.shared.activity.base.BaseSubscription.SubscriptionKey

internal class LongPressSubscription(model: SubscriptionModel, key: SubscriptionKey) : ModelSubscription(model, key) {

    val longPressPopup = LongPressPopup()

}
