/*
 * Options-exercise subscription that differs from its parent only in its survival level, which
 * makes it unsubscribe when the connection drops.
 */
package atws.impact.options.exercise

import atws.activity.exercise.OptionExerciseSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext

class ImpactOptionExerciseSubscription(key: BaseSubscription.SubscriptionKey, subscriptionInitData: WebAppContext)
    : OptionExerciseSubscription(key, subscriptionInitData) {

    override fun getSurvivalLevel() = BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT
}
