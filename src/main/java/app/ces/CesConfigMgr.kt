/*
 * Keeps customer effort score survey configs in a process-wide map keyed by config id, and decides
 * when a survey may be shown. fetchConfigs clears the map and, when the REUTERS2 SSO type is
 * allowed, sends buildRequestJson through WebDataLoader. ConfigFetchCallback then fills the map on
 * the UI thread from the returned array. isPendingTrigger combines that map with the triggers
 * recorded by markShown, shouldPrompt gates display on elapsed time and call count, and reset
 * clears all of this state.
 */
package app.ces

import android.content.Context
import androidx.fragment.app.FragmentManager
import atws.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet
import atws.shared.app.BaseTwsPlatform
import atws.shared.web.WebDataLoader
import control.AppType
import control.TelemetryUtils
import login.MaintenanceManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import utils.AppSession
import utils.JsonUtils
import utils.Logger
import utils.ResultCallback
import java.util.Calendar

object CesConfigMgr {
    /**
     * Milliseconds that must pass after the first shouldPrompt call, that is 4 minutes.
     */
    private const val MIN_FREQUENCY = 240000L
    private const val MIN_CHECK_COUNT = 8

    private val configs = mutableMapOf<String, JSONObject>()
    private val shownTriggers = mutableMapOf<String, Boolean>()

    /**
     * -1 means no check has happened yet, and shouldPrompt sets it on its first call.
     */
    private var firstCheckTime: Long = -1
    private var checkCount = 0

    fun reset() {
        configs.clear()
        shownTriggers.clear()
        checkCount = 0
        firstCheckTime = -1
    }

    /**
     * Without configId, or when that id has no stored config, the result holds only the timestamp,
     * language, device and version. Otherwise the stored config object is added under cesConfig.
     */
    fun buildRequestJson(configId: String? = null): JSONObject {
        return JSONObject().apply {
            put("sstm", System.currentTimeMillis())
            put("lang", MaintenanceManager.getLanguage())
            put("device", TelemetryUtils.getDeviceName())
            put("version", AppSession.current().version)
            configId?.let {
                put("cesConfig", getConfig(it) ?: return@let)
            }
        }
    }

    @Throws(JSONException::class)
    fun loadDefaultConfigs() {
        // Built-in configs. fetchConfigs clears them, so they last only until the next fetch.
        configs["367669969"] =
            JSONObject("{\"trigger\":{\"c\":\"\",\"e\":\"\"},\"question\":{\"tag\":\"place_an_order\",\"text\":\"It was easy to place an order.\"},\"aq\":\"MAX 3\",\"ccid\":\"367669969\"}")
        configs["367669982"] =
            JSONObject("{\"trigger\":{\"c\":\"\",\"e\":\"\"},\"question\":{\"tag\":\"add_scanner_to_watchlist\",\"text\":\"It was easy to add a new scanner to my watchlist.\"},\"aq\":\"MAX 3\",\"ccid\":\"367669982\"}")
        configs["593637324"] =
            JSONObject("{\"trigger\":{\"c\":\"\",\"e\":\"\"},\"question\":{\"tag\":\"nav_phase_3\",\"text\":\"It was easy to find this - phase_3.\"},\"aq\":\"MAX 3\",\"ccid\":\"593637324\"}")
    }

    // Prompts only after a minimum time since the first check and a minimum number of checks
    fun shouldPrompt(): Boolean {
        // Example: the eighth call 5 minutes after the first returns true. The eighth call at 3
        // minutes returns false, but the counter never drops, so the first later call past 4
        // minutes returns true.
        val now = Calendar.getInstance().timeInMillis
        if (firstCheckTime < 0L)
            firstCheckTime = now
        checkCount++
        val time = now - firstCheckTime
        return time > MIN_FREQUENCY && checkCount >= MIN_CHECK_COUNT
    }

    fun markShown(trigger: String) {
        shownTriggers[trigger] = true
    }

    fun getConfig(configId: String): JSONObject? {
        return configs[configId]
    }

    fun fetchConfigs(context: Context) {
        // Clearing first makes isPendingTrigger return false for every trigger until a response
        // arrives, and for good if the SSO type is not allowed.
        configs.clear()
        if (RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2.isAllowed) {
            val request = buildRequestJson()
            WebDataLoader.load(context, request.toString(), ConfigFetchCallback())
        }
    }

    fun showIfDue(manager: FragmentManager) {
        if (AppType.impact().not() && shouldPrompt())
            BaseCustomerEffortScoreBottomSheet.showSheetIfEligible("593637324", manager)
    }

    fun isPendingTrigger(trigger: String): Boolean {
        // True only for a trigger that has a loaded config and has not been passed to markShown
        // since the last reset.
        return configs.containsKey(trigger) && shownTriggers.containsKey(trigger).not()
    }

    class ConfigFetchCallback : ResultCallback<Any> {
        override fun onFailure(reason: String?) {
            Logger.error("Customer effort score configuration fetch failed. Reason: ${reason ?: ""}")
        }

        override fun onSuccess(result: Any) {
            // The result must be a JSONArray, and any other type fails the cast.
            onConfigsReceived(result as JSONArray)
        }

        fun onConfigsReceived(result: JSONArray) {
            // Map updates run on the UI thread. Each element is stored under its ccid, so a
            // repeated ccid keeps the last element.
            BaseTwsPlatform.runOnUiThread {
                if (Logger.isDebugEnabled()) Logger.log("CES configuration response: $result", true)
                for (json in JsonUtils.jsonIterator(result)) {
                    val ccId = json.getString("ccid")
                    configs[ccId] = json
                }
            }
        }
    }
}
