/*
 * Gives the notification list screen its list logic and uses ImpactFyiClickHandler as its
 * subscription, so item clicks here follow that handler's routing.
 */
package atws.impact.fyi

import atws.activity.fyi.BaseFyiFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.fyi.BaseFyiListLogic
import impactfyi.ImpactFyiListLogic

class ImpactFyiFragment : BaseFyiFragment<ImpactFyiClickHandler>() {

    override fun createListLogic(): BaseFyiListLogic = ImpactFyiListLogic(this)

    /**
     * Any extra data passed in is ignored, and only the key reaches the handler.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ImpactFyiClickHandler {
        return ImpactFyiClickHandler(key)
    }
}
