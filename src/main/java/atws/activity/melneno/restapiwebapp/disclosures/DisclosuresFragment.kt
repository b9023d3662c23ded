package atws.activity.melneno.restapiwebapp.disclosures

import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.WebAppArgsReader
import atws.shared.web.WebAppContext
import melneno.WebAppType

/**
 * Disclosures: a page made on the device from the header and body its caller gives (no server page), styled
 * like the app.
 */
class DisclosuresFragment : RestWebAppFragment<DisclosuresFragment.DisclosuresSubscription>() {
    override fun getWebAppType(): WebAppType = WebAppType.RestApi

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?) = DisclosuresSubscription(key, initData)

    override fun loadUrl(url: String?, requestId: Int?) {
        val context = webAppSettings
        val view = webView
        if (view != null && context != null && url == null) {
            val html = "<h3>" + (context.header ?: "") + "</h3>" + (context.body ?: "")
            WebAppArgsReader.loadContent(view, WebAppArgsReader.buildContent(requireContext(), html))
        } else {
            super.loadUrl(url, requestId)
        }
    }

    class DisclosuresSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?) : RestWebAppSubscription(key, initData) {
        /** There is no URL to build: the fragment shows the text as soon as it is asked to load. */
        override fun createUrlLogic(): RestWebAppUrlLogic = object : RestWebAppUrlLogic(rawInitData, this) {
            override fun load() {
                consumer?.loadUrl(null, null)
            }
        }
    }
}
