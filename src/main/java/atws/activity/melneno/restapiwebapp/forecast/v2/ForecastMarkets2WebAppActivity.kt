/*
 * Opens the second forecast markets web page. createIntent stores a WebAppContext built from the
 * name and data under the url data extra and sets the transparent flag. createMainFragment picks a
 * container fragment by app type and gives it the extras as arguments. On resume, the container's
 * title and title resource drive the toolbar.
 */
package atws.activity.melneno.restapiwebapp.forecast.v2

import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.RestWebAppActivity
import atws.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector
import atws.shared.web.WebAppContext
import control.AppType

class ForecastMarkets2WebAppActivity : RestWebAppActivity() {
    override fun onResumeFragment() {
        (mainFragment as BaseContainerForWebAppWithAccountSelector<*>?)?.let { fragment ->
            setToolbarTitle(fragment.title, fragment.titleResId)
        } ?: super.onResumeFragment()
    }

    override fun createMainFragment(): BaseContainerForWebAppWithAccountSelector<ForecastMarkets2WebAppFragment> {
        // Only the ATWS app type gets ForecastMarkets2ContainerFragment, and every other app type
        // gets the Impact container.
        val result = when (AppType.currentApp()) {
            AppType.ATWS -> {
                ForecastMarkets2ContainerFragment()
            }
            else -> {
                ImpactForecastMarkets2ContainerFragment()
            }
        }

        return result.apply {
            arguments = intent.extras
        }
    }

    override fun getScreenName(): String = "ForecastMarkets2WebAppActivity"

    companion object {
        @JvmStatic
        fun createIntent(context: Context, name: String?, data: String?): Intent {
            val intent = Intent(context, ForecastMarkets2WebAppActivity::class.java)
            intent.putExtra(
                    "atws.activity.webapp.url.data",
                    WebAppContext().withUrl(name).withParams(data)
            )
            intent.putExtra("atws.activity.transparent", true)
            return intent
        }
    }
}
