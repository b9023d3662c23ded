package atws.activity.orders.orderconditions

import atws.shared.activity.base.BaseSubscription

/**
 * The order conditions debug screen's subscription: it keeps what the user entered in the screen's
 * form across the fragment's recreation (the two JSON texts, the four switches) and the conditions
 * message JSON that the last conditions screen returned.
 */
class OrderConditionsSubscription2(key: BaseSubscription.SubscriptionKey) : BaseSubscription(key) {
    /** The conditions message JSON to start the conditions screen with. */
    var firstInputText: String = ""

    /** The available conditions list JSON. */
    var secondInputText: String = ""

    /** Modify mode. */
    var isFirstSwitchOn: Boolean = false

    /** List animations. */
    var isSecondSwitchOn: Boolean = false

    /** Conditional cancellation allowed. */
    var isThirdSwitchOn: Boolean = false

    /** Outside trading hours allowed. */
    var isFourthSwitchOn: Boolean = false

    /** The conditions message JSON of the last result; blank until a conditions screen returned one. */
    var conditionsMessageJson: String = ""
}
