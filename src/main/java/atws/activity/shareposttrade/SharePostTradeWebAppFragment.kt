/*
 * Runs the share-email web app inside the bottom sheet as a RestApi_SSO web app backed by a
 * SharePostTradeSubscription. The fragment is retained, its lifecycle helper reports keep-alive,
 * and it does not release on view destruction. Together these keep the subscription and web view
 * alive across a recreated view. Closing the web app dismisses the parent sheet.
 */
package atws.activity.shareposttrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import atws.activity.base.BaseFragmentLogic
import atws.activity.melneno.WebDrivenFragment
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.ScreenMetrics
import atws.shared.web.WebAppContext
import posttrade.SharePostTradeSubscription
import melneno.WebAppType

class SharePostTradeWebAppFragment : RestWebAppFragment<SharePostTradeSubscription>(), WebDrivenFragment.WebAppCallbacks {

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Retaining the instance is what releaseOnViewDestroy returning false depends on.
        setRetainInstance(true)
    }

    /**
     * Reports keep-alive so the base lifecycle logic does not treat this fragment as disposable.
     */
    override fun createLifecycleHelper() = object : BaseFragmentLogic(this, navigator) {
        override fun isKeepAlive(): Boolean = true
    }

    override fun releaseOnViewDestroy() = false // do not close subscription/release web-view on onViewDestroyed. Needed in a case of retain instance

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateViewGuarded(inflater, container, savedInstanceState)
        // When webViewContainer is null, the height is left as laid out. A 2400 px longer side
        // gives a 2160 px container.
        webViewContainer?.apply {
            // Max 90% of the screen size
            layoutParams.height = (ScreenMetrics.getLongerSide() * 0.90).toInt()
        }
        return view
    }

    /**
     * Dismisses only when the parent is a SharePostTradeBottomSheet. Any other parent, or none,
     * only logs an error.
     */
    override fun closeWebApp() {
        (parentFragment as? SharePostTradeBottomSheet)?.dismissSheet() ?: logger.err("SharePostTrade webapp fragment's parent fragment is not available.")
    }

    /**
     * Null init data throws IllegalArgumentException with the message "initData is null".
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?): SharePostTradeSubscription {
        requireNotNull(initData) {
            "initData is null"
        }
        return SharePostTradeSubscription(key, initData)
    }
}
