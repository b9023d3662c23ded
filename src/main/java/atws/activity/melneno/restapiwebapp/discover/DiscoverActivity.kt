/*
 * Opens a toolbar web-app screen for a container id. buildIntent stores a no-collapse flag, a
 * titled WebAppContext and the bundle from DiscoverFragment.build. createMainFragment reads that
 * bundle back under the same private key, so the two methods must agree on it.
 */
package atws.activity.melneno.restapiwebapp.discover

import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity
import atws.shared.web.WebAppContext

class DiscoverActivity : RestWebAppToolbarActivity() {

    companion object {
        @JvmStatic
        fun buildIntent(context: Context, containerId: String?): Intent {
            val intent = Intent(context, DiscoverActivity::class.java)
            // The flag is stored as the string "true", not as a boolean.
            intent.putExtra("no_collapse", "true")
            val webAppContext = WebAppContext().withTitle(context.getString(2132085011))

            intent.putExtra("atws.activity.webapp.url.data", webAppContext)
            val args = DiscoverFragment.build(containerId)
            intent.putExtra(FRAGMENT_ARGS_KEY, args)
            return intent
        }
    }

    override fun createMainFragment(): DiscoverFragment {

        return DiscoverFragment().apply {
            // This is null for an intent not made by buildIntent, and DiscoverFragment's
            // requireArguments then throws.
            arguments = intent.getBundleExtra(FRAGMENT_ARGS_KEY)
        }
    }

}

/**
 * Only this file can use the key, which is written in buildIntent and read in createMainFragment.
 */
private const val FRAGMENT_ARGS_KEY = "DiscoverActivity.fragmentArgs"
