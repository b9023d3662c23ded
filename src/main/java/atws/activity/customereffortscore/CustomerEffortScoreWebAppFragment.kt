/*
 * Runs the customer effort score web app for one trigger inside the bottom sheet, taking the
 * trigger id from its arguments and passing it to the CesWebSubscription it creates. When the web
 * app closes, or when the parent's close button is pressed before the web app is ready, it fetches
 * the CES configs again and asks the parent, through DismissListener, to dismiss. The instance is
 * retained and does not save its state.
 */
package atws.activity.customereffortscore

import atws.app.R
import android.os.Bundle
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragmentLogic
import atws.activity.melneno.WebDrivenFragment
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import atws.util.AppUiUtil
import app.ces.CesConfigMgr
import app.ces.CesWebSubscription
import org.json.JSONException
import resources.ResourceStrings
import melneno.WebAppType

class CustomerEffortScoreWebAppFragment : RestWebAppFragment<CesWebSubscription>(), WebDrivenFragment.ContainerTypeProvider {

    private lateinit var m_cesTrigger: String

    override fun getLayoutId() = R.layout.ces_fragment
    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO

    @Throws(JSONException::class)
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // createSubscription reads this lateinit field, which throws if it is read before it is
        // set. The !! fails at once if the argument is missing.
        m_cesTrigger = requireArguments().getString("BUNDLE_KEY_TRIGGER_ID")!!
        super.onCreateGuarded(savedInstanceState)
        // Keeps this instance, and so its trigger, across configuration changes.
        retainInstance = true
    }

    override fun createLifecycleHelper(): BaseFragmentLogic {
        return object : RestWebAppFragmentHelper(this, navigator) {
            override fun isSaveStateAllowed() = false
        }
    }

    override fun loggerName(): String = "CustomerEffortScoreWebAppFragment"

    override fun onWebAppClosed() {
        // When the fragment is detached, context is null, so the fetch is skipped but the sheet is
        // still dismissed.
        context?.let { CesConfigMgr.fetchConfigs(it) }
        dismissSheet()
    }

    override fun getContainerType(): WebDrivenFragment.WebAppContainerType = WebDrivenFragment.WebAppContainerType.BOTTOM_SHEET

    fun dismissSheet(showErrorMessage: Boolean = false) {
        var dismissed = false
        (parentFragment as DismissListener?)?.apply {
            dismissed = true
            onDismissRequested()
            // The error message is shown on the activity's content container after the dismissal
            // request, so it is still visible once the sheet has gone.
            if (showErrorMessage) {
                (activity as? BaseActivity)?.apply {
                    AppUiUtil.showMessage(contentContainer, ResourceStrings.getString(R.string.GENERAL_ERROR))
                }
            }
        }

        if (!dismissed) {
            getLogger().err("CES webapp fragment's parent fragment is not available.")
        }
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?) = CesWebSubscription(key, m_cesTrigger)

    fun dismissIfNotLoaded() {
        // Once the web app is ready, this does nothing and closing is left to the web app.
        if (!isWebAppReady()) {
            context?.let { CesConfigMgr.fetchConfigs(it) }
            dismissSheet()
        }
    }

    interface DismissListener {
        fun onDismissRequested()
    }
}
