/*
 * Requests a map of named URLs from a REST endpoint and hands it to a MiscUrlStore.Listener.
 * fetchMiscUrls builds headers with the app version and build type, and with the branding style in
 * a simulated environment. It appends each alias as a query parameter and runs a MiscUrlAccessTask
 * through RestRequester. On success, the callback wrapper turns the JSON response into a string
 * map, records the update time and sync status, then notifies the listener. On error, it records a
 * failed sync and calls onFailure.
 */
package atws.shared.app

import atws.shared.persistent.PersistentSettings
import branding.BrandingInfo
import control.AppType
import control.ControlRegistry
import org.json.JSONObject
import rest.RestAPIAccessHTTPTask
import rest.RestRequester
import urls.MiscUrlStore
import utils.AppSession
import utils.BaseUrlBuilder
import utils.Logger
import utils.ResultCallback

/**
 * REST API access that allows to retrieve miscellaneous urls for the app.
 */
object MiscUrlsApi {

    /**
     * Only overrides taskName; the URL and headers are passed straight to RestAPIAccessHTTPTask.
     */
    private class MiscUrlAccessTask(
        requester: RestRequester,
        url: String,
        headers: Map<String, String>?
    ) : RestAPIAccessHTTPTask(requester, url, null, null, headers) {

        override fun taskName() = "MiscUrlAPI.RestAPIAccessHTTPTask"
    }

    /**
     * Fetches miscellaneous urls; each given alias is added as an "alias" query parameter.
     */
    @JvmStatic
    fun fetchMiscUrls(callback: MiscUrlStore.Listener, vararg aliases: String) {
        val headers: MutableMap<String, String> = HashMap()
        headers["version"] = AppSession.getInstance().getVersion()
        // Sends "gt" for a global-trader app, otherwise "impact" for an impact non-global-trader
        // app, otherwise "android".
        headers["buildType"] = if (AppType.globalTrader()) {
            "gt"
        } else {
            if (AppType.impactNonGlobalTrader()) "impact" else "android"
        }
        if (ControlRegistry.isSimulatedEnvironment()) {
            headers["whiteBrandingStyle"] = BrandingInfo.whiteBrandingStyle()
        }

        val callbackWrapper = object : ResultCallback<Any?> {
            override fun onError(error: String?) {
                Logger.logError("MiscUrlsAPI.updateMiscUrls failed to update Misc URLs. Reason: '$error'")
                PersistentSettings.instance.setMiscUrlsRestSync(false)
                callback.onFailure()
            }

            override fun onResult(result: Any?) {
                handleResponse(result as ByteArray)
            }

            fun handleResponse(result: ByteArray) {
                // The response bytes are decoded with the platform default charset.
                val responseStr = String(result)
                if (Logger.isDebugEnabled() || DebugFlags.isEnabled()) {
                    Logger.logMessage("MiscUrlsAPI.updateMiscUrls Misc urls updated: $responseStr")
                }

                val obj = JSONObject(responseStr)
                // Each top-level key becomes one map entry with its value read as a string, so
                // {"a":"x"} gives a to x.
                val map = obj.keys().asSequence().map { key: String -> key to obj.getString(key) }.toMap()
                callback.onUrlsLoaded(map)
                // The update time and sync status are stored after the listener gets the URLs and
                // before onSuccess is called.
                PersistentSettings.instance.setMiscUrlsUpdateTime(System.currentTimeMillis())
                PersistentSettings.instance.setMiscUrlsRestSync(true)
                callback.onSuccess()
            }
        }
        val requester = RestRequester.getInstance()
        val url = StringBuilder("https://api.service.example/tws.proxy/url-delivery/urls")
        // With no aliases, the URL is sent without alias parameters.
        aliases.forEach { alias: String ->
            BaseUrlBuilder.appendParam(url, "alias", alias)
        }
        requester.execute(MiscUrlAccessTask(requester, url.toString(), headers), callbackWrapper)
    }


}
