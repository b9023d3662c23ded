/*
 * Toolbar activity for the news language settings web app that hands its intent extras to the
 * fragment as arguments. The header layout follows the global app type, even though isImpactApp
 * always reports false.
 */
package atws.activity.melneno.restapiwebapp.news2

import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity
import atws.app.R
import control.AppType

class NewsLanguageSettingsActivity : RestWebAppToolbarActivity() {

    override fun createMainFragment(): NewsLanguageSettingsFragment {
        return (NewsLanguageSettingsFragment()).apply { arguments = intent.extras }
    }

    override fun isImpactApp() = false

    /**
     * The check reads the global AppType, not isImpactApp(), so Impact builds still get the Impact
     * header.
     */
    override fun getHeaderLayoutRes(): Int = if (AppType.impact()) R.layout.sub_header_impact else R.layout.sub_header_classic

    companion object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, NewsLanguageSettingsActivity::class.java)
    }
}
