/*
 * Configures a REST web-app fragment for the explore pages. It fixes the web-app type to
 * RestApi_SSO_JSI, uses its own layout, always shows progress and is retained across activity
 * recreation. The title depends on whether the URL passes UrlChecker's ALLOWED_TYPE check.
 * Vertical scrolling in the web view drives the floating button of a BriviNexActivity host, and
 * the action bar follows the fragment's isEnabled flag. When a REFRESH_WEBAPP request returns, a
 * ready web app is told to refresh.
 */
package atws.impact.explore

import atws.app.R
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import atws.activity.base.ActionBarConfig
import atws.activity.base.BaseFragmentActivity
import atws.activity.base.BriviNexActivity
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.component.NestedScrollingWebView
import atws.shared.util.WebAppArgsReader
import atws.shared.util.RequestCodes
import atws.shared.web.UrlChecker
import atws.shared.web.WebAppContext
import resources.ResourceStrings
import melneno.WebAppType
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription

class ExploreWebAppFragment : RestWebAppFragment<RestWebAppSubscription>() {

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?): RestWebAppSubscription {
        return RestWebAppSubscription(key, webAppContext)
    }

    override fun getWebAppType(): WebAppType {
        return WebAppType.RestApi_SSO_JSI
    }

    override fun getLayoutId() = R.layout.explore_webapp_fragment

    override fun shouldShowProgress(): Boolean {
        return true
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        // retainInstance is set after the super call, so the same fragment instance is kept when
        // the activity is recreated instead of being rebuilt.
        retainInstance = true
    }

    fun isScrollable(): Boolean {
        return true
    }


    override fun getToolbarBehavior(): BaseFragmentActivity.ToolbarBehavior {
        return BaseFragmentActivity.ToolbarBehavior.ALPHA
    }

    override fun getTitle(): String {
        val args = WebAppArgsReader.fromArguments<WebAppContext>(arguments)
        // Allowed pages (news stories) get an empty title; all others get EXPLORE_TITLE. The
        // !! throws if that string cannot be resolved.
        return if (UrlChecker.isAllowed(UrlChecker.ALLOWED_TYPE, args?.getUrl())) "" else ResourceStrings.getString(R.string.EXPLORE_TITLE)!!
    }

    override fun setupWebView(webView: WebView) {
        (webView as? NestedScrollingWebView)?.setOnVerticalScrollChangeListener { _ ->
            (activity as? BriviNexActivity)?.shrinkExpandFab(webView)
        }
    }

    /**
     * Both answers come from isEnabled, so shown and hidden are always opposite to each other.
     */
    private val actionBarConfig = object : ActionBarConfig() {
        override fun isActionBarShown(): Boolean {
            return this@ExploreWebAppFragment.isEnabled
        }

        override fun isActionBarHidden(): Boolean {
            return !this@ExploreWebAppFragment.isEnabled
        }
    }

    override fun getScrollListener(): ActionBarConfig {
        return actionBarConfig
    }

    override fun onActivityResultGuarded(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RequestCodes.REFRESH_WEBAPP) {
            when {
                // The refresh message is sent only once isWebAppReady is true; otherwise the
                // result only reaches super. The single-branch when acts as an if.
                isWebAppReady() -> sendToWebApp("""{"action":"refresh"}""")
            }
        }
        // super receives every result, including REFRESH_WEBAPP, after any refresh message has
        // been sent.
        super.onActivityResultGuarded(requestCode, resultCode, data)
    }

    override fun getLogTag() = "ExploreWebAppFragment"

    companion object {
        /**
         * Uses the given bundle itself rather than a copy, so a null argument leaves arguments
         * null.
         */
        fun newInstance(arguments: Bundle?) = ExploreWebAppFragment().apply {
            this.arguments = arguments
        }
    }

}
