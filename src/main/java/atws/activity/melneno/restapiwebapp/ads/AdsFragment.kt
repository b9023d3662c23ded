/*
 * Hosts the ads REST web app as an SSO-enabled RestWebAppFragment. It overrides the base class
 * hooks to supply an AdsSubscription, its own layout and web app type, and a processor seeded with
 * the user name. The fragment instance is retained across activity recreation.
 */
package atws.activity.melneno.restapiwebapp.ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ads.AdsSubscription
import atws.activity.melneno.WebDrivenSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import org.json.JSONException
import melneno.WebAppType

internal class AdsFragment : RestWebAppFragment<AdsSubscription>() {

    override fun isSsoEnabled(): Boolean = true

    override fun logTag(): String = "AdsFragment"

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?): AdsSubscription = AdsSubscription(key, initData)

    @Throws(JSONException::class)
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Set after super, this keeps the fragment and its subscription alive across configuration
        // changes instead of recreating them.
        retainInstance = true
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = super.onCreateViewGuarded(inflater, container, savedInstanceState)
        // Runs after super has built the view; if webView is still null, the scrollbar settings
        // are skipped.
        webView?.apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }
        return view
    }

    override fun createWebProcessor(): RestWebAppProcessor {
        val pair = WebDrivenSubscription.getUserName()
        // The user name pair becomes a single-entry map, with the first value as key and the
        // second as value; null is passed as the third argument.
        return RestWebAppProcessor.createProcessor(this, mapOf(pair.first to pair.second), null)
    }

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO

    override fun getLayoutId(): Int = 2131625607
}
