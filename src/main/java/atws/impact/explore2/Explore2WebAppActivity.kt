/*
 * Activity that hosts the Explore2 web app through an ImpactExplore2ContainerFragment.
 * createIntent packs the action and sub-action into a WebAppContext extra. createMainFragment
 * hands all intent extras to the container, and on resume the toolbar title is taken from that
 * container when it exists.
 */
package atws.impact.explore2

import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.RestWebAppActivity
import atws.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector
import atws.shared.web.WebAppContext

class Explore2WebAppActivity : RestWebAppActivity() {
    override fun getLoggerName() = "Explore2WebAppActivity"

    override fun onResumeFragment() {
        // mainFragment must be null or this container type; null falls through to the superclass
        // resume handling.
        val fragment = mainFragment as BaseContainerForWebAppWithAccountSelector<*>?
        if (fragment != null) {
            setToolbarTitle(fragment.getTitle(), fragment.titleResId)
        } else {
            super.onResumeFragment()
        }
    }

    override fun createMainFragment(): BaseContainerForWebAppWithAccountSelector<*> {
        return ImpactExplore2ContainerFragment().apply {
            // The whole extras bundle is passed on, so the WebAppContext put in by createIntent
            // reaches the container unchanged.
            arguments = intent.extras
        }
    }

    override fun isImpactApp(): Boolean = false

    companion object {

        @JvmStatic
        fun createIntent(
            context: Context,
            action: String?,
            subAction: String?
        ): Intent {
            // Both action and subAction may be null; they are stored as given in the
            // WebAppContext.
            return Intent(context, Explore2WebAppActivity::class.java).apply {
                val data = WebAppContext().apply {
                    setAction(action)
                    setSubAction(subAction)
                }
                // The container reads the WebAppContext back from this extra key.
                putExtra("atws.activity.webapp.url.data", data)
                putExtra("atws.activity.transparent", true)
            }
        }

    }
}
