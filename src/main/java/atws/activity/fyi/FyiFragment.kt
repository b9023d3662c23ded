/*
 * FYI list screen that binds BaseFyiFragment to an FyiSubscription built from the given key and to
 * an FyiListLogic created for this fragment.
 */
package atws.activity.fyi

import atws.shared.activity.base.BaseSubscription
import atws.shared.fyi.BaseFyiListLogic
import atws.shared.fyi.FyiListLogic
import app.fyi.FyiSubscription

class FyiFragment : BaseFyiFragment<FyiSubscription>() {
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): FyiSubscription =
        FyiSubscription(key)

    override fun createListLogic(): BaseFyiListLogic =
        FyiListLogic(this)
}
