/*
 * Hosts the customer effort score web app for one trigger. CesUrlLogic adds type=effort and the
 * URL-encoded request JSON, including the trigger's stored config, to the base URL. When an
 * activity attaches, or the page sends a refetchConfig message, refreshFragment reloads configs
 * through CesConfigMgr and dismisses the sheet.
 */
package app.ces

import android.app.Activity
import atws.activity.customereffortscore.CustomerEffortScoreWebAppFragment
import atws.activity.melneno.WebDrivenHost
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import org.json.JSONException
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import utils.BaseUrlBuilder
import melneno.RestWebAppName

class CesWebSubscription(
    key: BaseSubscription.SubscriptionKey,
    private val cesTrigger: String
) : RestWebAppSubscription(key, null) {

    override fun onActivityAttached(activity: Activity) {
        refreshFragment(false)
    }

    override fun createUrlLogic(): RestWebAppUrlLogic {
        return CesUrlLogic(this, cesTrigger)
    }

    class CesUrlLogic(
        webSubscription: WebDrivenHost,
        private val cesConfigurationId: String
    ) : RestWebAppInitLogic(webSubscription, RestWebAppName.CES_and_RATING2, null) {

        /**
         * Recomputed on every read, so each composed URL carries a fresh timestamp and the config
         * currently stored for the id.
         */
        val encodedConfig: String
            get() = BaseUrlBuilder.encodeParamValue(CesConfigMgr.buildRequestJson(cesConfigurationId).toString())

        @Throws(RestWebAppUrlLogic.URLComposeException::class)
        override fun composeURL(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            val url = super.composeURL(holder)
            BaseUrlBuilder.appendParam(url, "type", "effort")
            BaseUrlBuilder.appendParam(url, "cesProvision", encodedConfig)
            return url
        }

        fun isSingleUse(): Boolean {
            return true
        }
    }

    fun refreshFragment(hideFirst: Boolean) {
        // Does nothing when no host fragment is attached, and a host of another type fails the
        // cast. Configs are refetched only when the fragment has a context, but dismissSheet runs
        // either way.
        val fragment = fragment?.hostFragment as CustomerEffortScoreWebAppFragment?
        fragment?.run {
            context?.run {
                CesConfigMgr.fetchConfigs(this)
            }
            dismissSheet(hideFirst)
        }
    }

    @Throws(JSONException::class)
    override fun handleMessage(rawMessage: JSONObject, activityId: String?): String? {
        // This message is consumed here and returns null without reaching the superclass. The
        // refresh runs only while an activity is attached.
        if ("refetchConfig" == activityId) {
            if (activity != null) {
                refreshFragment(true)
            }
            return null
        }
        return super.handleMessage(rawMessage, activityId)
    }
}
