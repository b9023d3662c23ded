/*
 * Builds the launch intent for a toolbar web-app screen that shows disclosures, and creates that
 * screen's fragment. buildIntent puts a WebAppContext with a title and an optional header and body
 * into the intent. createMainFragment passes all of the intent's extras to DisclosuresFragment as
 * its arguments, so the fragment receives that same WebAppContext.
 */
package atws.activity.melneno.restapiwebapp.disclosures

import atws.app.R
import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity
import atws.shared.web.WebAppContext
import resources.ResourceStrings

class DisclosuresActivity : RestWebAppToolbarActivity() {

    /**
     * Arguments are null when there is no intent or the intent has no extras.
     */
    override fun createMainFragment() = DisclosuresFragment().apply {
        arguments = intent?.extras
    }

    companion object {

        @JvmStatic
        fun buildIntent(context: Context, header: String?, body: String?, title: String?): Intent {
            return Intent(context, DisclosuresActivity::class.java).apply {
                val webAppContext = WebAppContext().apply {
                    // Only a null title falls back to DISCLOSURES_MSG, so an empty title is kept
                    // as it is.
                    withTitle(title ?: ResourceStrings.getString(R.string.DISCLOSURES_MSG))
                    // A null or blank header, such as "  ", is left unset.
                    if (!header.isNullOrBlank()) {
                        withHeader(header)
                    }
                    if (!body.isNullOrBlank()) {
                        withBody(body)
                    }
                }
                // DiscoverActivity uses this same literal key for its WebAppContext.
                putExtra("atws.activity.webapp.url.data", webAppContext)
            }
        }
    }
}
