/*
 * Opens the investment themes web app in a toolbar activity. The intent factory packs the SSO URL,
 * image base URL and localized title into one WebAppContext extra and marks the activity
 * transparent. createMainFragment then passes the whole extras bundle to the fragment as its
 * arguments.
 */
package atws.activity.melneno.restapiwebapp.invthemes

import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity
import atws.app.R
import atws.shared.web.WebAppContext
import resources.ResourceStrings

/**
 * Investment Themes App
 */
class InvestmentThemesActivity : RestWebAppToolbarActivity() {

    override fun createMainFragment(): InvestmentThemesFragment {
        // The fragment gets the intent's extras unchanged, so it sees the WebAppContext and
        // transparency flag that createIntent stored.
        return (InvestmentThemesFragment()).apply { arguments = intent.extras }
    }

    override fun getLogTag() = "InvestmentThemesActivity"

    companion object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context, ssoUrl: String?, imageBaseURL: String?) = Intent(context, InvestmentThemesActivity::class.java).apply {
            val webAppContext = WebAppContext().apply {
                setSsoUrl(ssoUrl)
                setImageBaseUrl(imageBaseURL)
                // The title is resolved from resources when the intent is built, so it uses the
                // language active at that moment.
                setTitle(ResourceStrings.getString(R.string.INVESTMENT_THEME))
            }
            putExtra("atws.activity.webapp.url.data", webAppContext)
            putExtra("atws.activity.transparent", true)
        }
    }
}
