package atws.activity.melneno.restapiwebapp.forecast.v1

import android.os.Bundle
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.RestWebAppName
import melneno.WebAppType
import utils.AppSession

/**
 * Forecast markets: the page the caller names (its URL and raw parameters), else the FORECAST_MARKETS_2 web app.
 */
open class ForecastMarketsWebAppFragment<T : RestWebAppSubscription> : RestWebAppFragment<T>() {
    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO_JSI

    @Suppress("UNCHECKED_CAST")
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?): T =
        object : RestWebAppSubscription(key, initData) {
            override fun createUrlLogic(): RestWebAppUrlLogic {
                val context = rawInitData
                return if (context?.url != null) RestWebAppUrlLogic(context, this) else RestWebAppInitLogic(this, RestWebAppName.FORECAST_MARKETS_2, context)
            }
        } as T

    override fun isDebugBuild(): Boolean = AppSession.getInstance().isDebugMode()

    companion object {
        fun createArguments(name: String?, data: String?) = Bundle().apply {
            putParcelable("atws.activity.webapp.url.data", WebAppContext().withUrl(name).withParams(data))
        }
    }
}
