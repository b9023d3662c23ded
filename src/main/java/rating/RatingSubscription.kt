package rating

import analytics.Analytics2
import app.attrs.AppContext
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import atws.shared.util.MobileTool
import atws.shared.web.WebAppContext

/**
 * The rating sheet's subscription: the rating web page (told what made the sheet come up, its
 * trigger), or, in the native sheet, the user's like, which opens the app's store page to rate it.
 */
class RatingSubscription(key: BaseSubscription.SubscriptionKey) :
    RestWebAppSubscription(key, WebAppContext().setUrl(MobileTool.RATING.url())) {

    var trigger: String? = null
        private set

    /** What made the rating sheet come up; the web page gets it as its trigger parameter. */
    fun updateTrigger(trigger: String?) {
        this.trigger = trigger
        if (trigger != null) {
            getRawInitData()?.addParam("trigger", trigger)
        }
    }

    override fun createUrlLogic(): RestWebAppUrlLogic = RestWebAppUrlLogic(getRawInitData(), this)

    /** The user likes the app: it opens the app's store page, where the user rates it. */
    fun sendLike() {
        Analytics2.logAction("RATE")
        AppContext.instance().openUrl(BaseUIUtil.getAppStoreLink(activity()), true)
    }
}
