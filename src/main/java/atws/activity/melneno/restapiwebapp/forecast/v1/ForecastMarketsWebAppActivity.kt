/*
 * Hosts the forecast markets web page in a toolbar activity: createIntent packs the name and data
 * into fragment arguments and sets the transparent flag, createMainFragment passes the activity's
 * extras to the fragment as its arguments, and each resume shows the fragment's title when it has
 * one.
 */
package atws.activity.melneno.restapiwebapp.forecast.v1

import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity

class ForecastMarketsWebAppActivity : RestWebAppToolbarActivity() {
    override fun createMainFragment() =
        ForecastMarketsWebAppFragment<RestWebAppSubscription>().apply {
            arguments = intent.extras
        }

    override fun onResumeFragment() {
        val fragment: ForecastMarketsWebAppFragment<*>? = mainFragment as ForecastMarketsWebAppFragment<*>?
        val title = fragment?.title
        // A null fragment, a null title or an empty title falls back to the superclass resume
        // behaviour instead of setTitle2.
        if (title != null && !title.isEmpty()) {
            setTitle2(title)
        } else {
            super.onResumeFragment()
        }
    }

    override fun getScreenName(): String = "ForecastMarketsWebAppActivity"

    companion object {
        @JvmStatic
        fun createIntent(context: Context, name: String?, data: String?): Intent {
            val intent: Intent = Intent(context, ForecastMarketsWebAppActivity::class.java)
            intent.putExtras(ForecastMarketsWebAppFragment.createArguments(name, data))
            intent.putExtra("atws.activity.transparent", true)
            return intent
        }
    }
}
