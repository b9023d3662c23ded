/*
 * Impact account-selector activity for Omnivest. createIntent stores the page name and sub as
 * extras through the container's bundle factory, and createMainFragment hands those extras to the
 * Impact container as its arguments.
 */
package atws.activity.melneno.restapiwebapp.omnivest

import app.webapp.accountselector.AccountSelectorWebAppActivity
import android.content.Context
import android.content.Intent

class ImpactOmnivestWebAppActivity : AccountSelectorWebAppActivity() {
    override fun createMainFragment(): ImpactOmnivestContainerFragment {
        return ImpactOmnivestContainerFragment().apply { arguments = intent.extras }
    }

    override fun getLogTag() = "ImpactOmnivestWebAppActivity"

    companion object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context, pageName: String?, sub: String?): Intent {
            return Intent(context, ImpactOmnivestWebAppActivity::class.java).apply {
                // The bundle goes through the container's factory, which delegates to
                // OmnivestWebAppFragment, so the activity and fragment agree on the extra keys.
                putExtras(ImpactOmnivestContainerFragment.createArguments(pageName, sub))
            }
        }
    }
}
