/*
 * Plain REST web app activity for Omnivest. createIntent stores the page name and sub as extras
 * through the container's bundle factory, and createMainFragment passes those extras to
 * OmnivestContainerFragment as its arguments.
 */
package atws.activity.melneno.restapiwebapp.omnivest

import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.RestWebAppActivity

class OmnivestWebAppActivity : RestWebAppActivity() {
    override fun createMainFragment(): OmnivestContainerFragment {
        return OmnivestContainerFragment().apply { arguments = intent.extras }
    }

    override fun getLogTag() = "OmnivestWebAppActivity"

    companion object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context, pageName: String?, sub: String?): Intent {
            return Intent(context, OmnivestWebAppActivity::class.java).apply {
                // putExtras copies the factory bundle's entries into the intent, and they come
                // back as intent.extras in createMainFragment.
                putExtras(OmnivestContainerFragment.createArguments(pageName, sub))
            }
        }
    }
}
