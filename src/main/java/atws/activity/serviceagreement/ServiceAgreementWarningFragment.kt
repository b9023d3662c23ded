/*
 * Gates app startup on the service agreement with a link text, a continue button and an exit
 * button. The link text embeds the SERVICE_AGREEMENT value as one link, which opens
 * ServiceAgreementActivity, and the locale-dependent privacy page as another, which opens
 * externally. Continue stores acceptance, launches LauncherActivity's startup intent and finishes
 * the host activity. Exit finishes the activity and ends the process. The handlers sit in the
 * companion object and receive the fragment explicitly.
 */
package atws.activity.serviceagreement

import atws.app.R
import resources.ResourceStrings
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.attrs.AppContext
import atws.activity.base.BaseFragment
import atws.activity.launcher.LauncherActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.component.LinkTextView
import login.MaintenanceManager
import atws.shared.util.ActivityLauncher

class ServiceAgreementWarningFragment : BaseFragment<BaseSubscription?>() {


    override fun onCreateGuarded2(savedInstanceState: Bundle?) { }

    /**
     * Returns the shared null subscription because the fragment has no data to subscribe to.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(R.layout.service_agreement_warning_fragment, container, false)


        val communicationLink = contentView.findViewById<LinkTextView>(R.id.service_agreement_communication_link)
        // constLinkUrl is formatted in as the first argument, so tapping that link reaches
        // onLinkClicked with exactly that value.
        communicationLink.text = Html.fromHtml(ResourceStrings.format(R.string.SERVICE_AGREEMENT_LINK_ARGUMENT, constLinkUrl, url), Html.FROM_HTML_MODE_COMPACT)
        communicationLink.setLinkClickHandler({ onLinkClicked(this@ServiceAgreementWarningFragment, it) }, true)

        val continueButton = contentView.findViewById<Button>(R.id.service_agreement_warning_continue_button)
        continueButton.setOnClickListener { onContinueClicked(this@ServiceAgreementWarningFragment, it) }

        val exitButton = contentView.findViewById<Button>(R.id.service_agreement_warning_exit_button)
        exitButton.setOnClickListener { onExitClicked(this@ServiceAgreementWarningFragment, it) }
        return contentView
    }

    companion object {
        // Privacy page in the app's language
        val url: String
            get() = if (MaintenanceManager.isEnglishLocale()) {
                    "https://www.broker.example/en/accounts/legalDocuments/privacy.php"
                } else {
                    "https://www.broker.example/cn/index.php?f=4085"
                }

        /**
         * Returns true only for the current locale's privacy URL, which is opened externally, or
         * for constLinkUrl, which opens ServiceAgreementActivity. Any other value, null included,
         * returns false.
         */
        fun onLinkClicked(fragment: ServiceAgreementWarningFragment, url: String?): Boolean {
            when (url) {
                ServiceAgreementWarningFragment.url -> {
                    AppContext.instance().openUrl(ServiceAgreementWarningFragment.url, false)
                    return true
                }

                constLinkUrl -> {
                    val intent = Intent(fragment.activity, ServiceAgreementActivity::class.java)
                    ActivityLauncher.launchIntent(fragment.activity, intent)
                    fragment.activity?.startActivity(intent)
                    return true
                }

                else -> return false
            }
        }

        fun onContinueClicked(
            serviceAgreementWarningFragment: ServiceAgreementWarningFragment,
            view: View
        ) {
            // Acceptance is written first, then the startup intent is launched, then the host
            // activity is finished so it does not stay behind the new one.
            PersistentSettings.instance.setServiceAgreementAccepted(true)
            // requireActivity throws IllegalStateException if the fragment is no longer attached.
            serviceAgreementWarningFragment.startActivity(LauncherActivity.buildStartupIntent(serviceAgreementWarningFragment.requireActivity()))
            serviceAgreementWarningFragment.requireActivity().finish()
        }

        @Suppress("UNUSED_PARAMETER")
        fun onExitClicked(
            serviceAgreementWarningFragment: ServiceAgreementWarningFragment,
            view: View
        ) {
            // Finishes the activity, kills the process, then calls System.exit with status 10. The
            // throw means the function ends abnormally if control ever passes the exit.
            serviceAgreementWarningFragment.requireActivity().finish()
            Process.killProcess(Process.myPid())
            System.exit(10)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }

        /**
         * Not a web address; onLinkClicked only matches it by string equality.
         */
        const val constLinkUrl: String = "SERVICE_AGREEMENT"
    }
}
