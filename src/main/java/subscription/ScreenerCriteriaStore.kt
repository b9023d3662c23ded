package subscription

import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext

/**
 * The subscription of the feedback web page (FeedbackWebAppFragment): the page of the web app context the feedback
 * sheet passes (its screen name and the screen the user came from).
 */
class ScreenerCriteriaStore(key: BaseSubscription.SubscriptionKey, initData: WebAppContext) :
    RestWebAppSubscription(key, initData) {

    override fun createUrlLogic(): RestWebAppUrlLogic = RestWebAppUrlLogic(getRawInitData(), this)
}
