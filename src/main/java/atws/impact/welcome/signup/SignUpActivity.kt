/*
 * Hosts the sign-up web page in a toolbar activity and builds the intent that launches it.
 * createIntent picks the global-trader or impact sign-up URL, appends tid, fids with a
 * carousel-interaction tag and hardware info, then passes it as a standalone WebAppContext extra.
 * The fragment receives those extras as its arguments. Tapping the close button closes the
 * fragment's subscription before onSetupComplete runs. When a non-null startup mode arrives, the
 * activity collapses back to the root activity.
 */
package atws.impact.welcome.signup

import atws.app.R
import app.navigation.ServiceLocator
import atws.activity.base.CollapseController
import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity
import atws.shared.app.Analytics
import atws.shared.app.AppStartupParamsMgr
import atws.shared.util.LinksUtils
import atws.shared.web.WebAppContext
import control.AppType
import utils.appendFids
import utils.appendHardwareInfo
import utils.appendTid
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

class SignUpActivity : RestWebAppToolbarActivity() {

    override fun isEnabled() = false
    override fun isImpactApp() = false
    override fun getHeaderLayoutRes() = R.layout.layout_signup_toolbar

    override fun onResumeFragment() {}
    /**
     * The fragment gets the activity's whole extras bundle, so the WebAppContext stored under
     * "atws.activity.webapp.url.data" in createIntent reaches it unchanged.
     */
    override fun createMainFragment(): SignUpFragment = SignUpFragment().apply {
        arguments = intent.extras
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        // The close button lives in the custom header layout; if the toolbar or button is absent,
        // no listener is set.
        primaryToolbar?.findViewById<View>(R.id.ib_close)?.setOnClickListener { onCloseClick(this, it) }
    }

    private fun onCloseClick(activity: SignUpActivity, view: View) {
        (activity.mainFragment as SignUpFragment?)?.subscription?.close()
        activity.onSetupComplete()
    }

    override fun proceedWithStartupMode(startupMode: AppStartupParamsMgr.StartupMode?) {
        super.proceedWithStartupMode(startupMode)
        // A null startup mode only runs the superclass handling; any other mode also collapses the
        // task to the root activity.
        startupMode?.let {
            CollapseController.getInstance().collapseToActivity(this, ServiceLocator.getPageIntentFactory().rootActivity())
        }
    }

    companion object Launcher {

        fun start(activity: Activity) = activity.startActivity(createIntent(activity))
        fun start(fragment: Fragment) = fragment.requireContext().let { fragment.startActivity(createIntent(it)) }

        fun createIntent(activity: Context): Intent {
            val context = WebAppContext()
            // The !! throws a NullPointerException if the chosen link helper returns no URL, so
            // launching requires a configured sign-up link.
            val builder = StringBuilder(if (AppType.globalTrader()) LinksUtils.globalTraderSignUpUrl()!! else LinksUtils.impactSignUpUrl()!!)
            builder.appendTid()
            builder.appendFids { carouselInteractionTag() }
            builder.appendHardwareInfo()
            context.setUrl(builder.toString())
            context.setStandalone(true)
            return Intent(activity, SignUpActivity::class.java).apply {
                putExtra("atws.activity.webapp.url.data", context)
            }
        }

        private fun carouselInteractionTag(): String {
            // For example, if the carousel interaction event was already reported, the fids value
            // becomes "IMPACT_CAROUSEL_INTERACTION:1", otherwise "IMPACT_CAROUSEL_INTERACTION:0".
            val interactionFlag = if (Analytics.Event.CAROUSER_INTERACTION.reported()) "1" else "0"
            return "IMPACT_CAROUSEL_INTERACTION:$interactionFlag"
        }
    }
}
