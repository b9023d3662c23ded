/*
 * Builds the service agreement acceptance text with two embedded links. One is the privacy page
 * from ServiceAgreementWarningFragment.url; the other is this class's agreement page, and both are
 * chosen by locale. The fragment loads no data and does nothing at create time, so all content is
 * built in createViewGuarded. Link taps go through handleLinkClick, which opens either known page
 * externally and reports any other link as unhandled.
 */
package atws.activity.serviceagreement

import atws.app.R
import resources.ResourceStrings
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.attrs.AppContext
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.component.LinkTextView
import login.MaintenanceManager

class ServiceAgreementFragment : BaseFragment<BaseSubscription?>() {

    override fun onCreateGuarded2(bundle: Bundle?) {}
    /**
     * Returns the shared null subscription because the fragment has nothing to subscribe to.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    override fun createViewGuarded(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val contentView = inflater.inflate(R.layout.service_agreement_content_fragment, group, false)

        val communicationLink = contentView.findViewById<LinkTextView>(R.id.service_agreement_communication_link)
        // The format string gets the privacy URL first and the agreement URL second, and the
        // result is rendered as HTML.
        communicationLink.text = Html.fromHtml(ResourceStrings.format(R.string.SERVICE_AGREEMENT_ACCEPTANCE, ServiceAgreementWarningFragment.url, url), Html.FROM_HTML_MODE_COMPACT)
        // Any link other than the two known pages gets false back from handleLinkClick.
        communicationLink.setLinkClickHandler({ handleLinkClick(it) }, true)

        return contentView
    }

    companion object {
        // Agreement page in the app's language
        val url: String
            get() = if (MaintenanceManager.isEnglishLocale()) {
                    "https://www.broker.example/en/index.php?f=47047"
                } else {
                    "https://www.broker.example/cn/index.php?f=47067"
                 }

        /**
         * Compares against the getters at call time, so matching follows the current locale. A
         * link for the other language, or null, returns false.
         */
        fun handleLinkClick(url: String?): Boolean {
            return when (url) {
                ServiceAgreementWarningFragment.url -> {
                    AppContext.instance().openUrl(ServiceAgreementWarningFragment.url, false)
                    true
                }
                ServiceAgreementFragment.url -> {
                    AppContext.instance().openUrl(ServiceAgreementFragment.url, false)
                    true
                }
                else -> false
            }
        }
    }
}
