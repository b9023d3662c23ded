/*
 * Holds A/B feature flags fetched over REST in a concurrent map and persists the raw response.
 * reset clears the persisted features and check time, empties the map, marks the features not
 * loaded and calls refresh. featuresCallback parses context.features into string pairs and merges
 * them into features. It records the check time only when at least one feature was parsed. Both
 * the success and error paths finish with setDone(true).
 */
package atws.shared.app

import atws.shared.persistent.PersistentSettings
import helpers.isNullOrEmptyMap
import login.MaintenanceManager
import org.json.JSONObject
import utils.BaseRestHelper
import utils.ResultCallback
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object RestFeaturesHelper : BaseRestHelper("RestFeaturesHelper->") {

    private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", MaintenanceManager.getLocale())
    /**
     * A concurrent map, so it can be read on other threads while the callback merges into it.
     */
    private val features = ConcurrentHashMap<String, String>()

    fun reset() {
        PersistentSettings.apply {
            setAbFeatures("")
            setImpactWelcomeAbFeatureCheckTime(0)
        }
        features.clear()
        setLoaded(false)
        refresh()
    }

    /**
     * Any failure, such as malformed JSON or a missing context or features node, is logged; the
     * map then holds only the entries added before the failure.
     */
    private fun parseJsonFeatures(features: String): MutableMap<String, String> {
        val map = HashMap<String, String>()
        try {
            val featuresNode = JSONObject(features).getJSONObject("context").getJSONObject("features")
            featuresNode.keys().forEach {
                map[it] = featuresNode.getString(it)
            }
        } catch (t: Throwable) {
            logger().logError("Failed to parse $features", t)
        }
        return map
    }

    private val featuresCallback = object : ResultCallback {

        override fun onError(error: String?) {
            logger().logFailure("Failed to load AB features, reason: $error")
            inProgress().set(false)
            // A failed load sets the check time to 0, the same value reset stores.
            PersistentSettings.apply {
                setImpactWelcomeAbFeatureCheckTime(0)
            }
            setDone(true)
        }

        override fun onResult(result: Any?) {
            handleResponse(result as ByteArray?)
        }

        fun handleResponse(result: ByteArray?) {
            val strResult = result?.let {
                String(it, Charset.defaultCharset())
            }

            logger().logMessage("received A/B features (raw):${strResult ?: "Null"}", true)

            // With a null body, nothing in this block runs, so inProgress, the saved features and
            // the loaded state keep their values; only setDone(true) follows.
            strResult?.let { jsonStr ->
                val map = parseJsonFeatures(jsonStr)
                if (!map.isNullOrEmptyMap()) {
                    // putAll merges: keys already present but absent from this response keep their
                    // old values.
                    features.apply {
                        putAll(map)
                    }
                    PersistentSettings.setImpactWelcomeAbFeatureCheckTime(System.currentTimeMillis())

                    logger().log("received A/B features (parsed):")
                    map.entries.forEach {
                        logger().log("\t${it.key} = ${it.value}")
                    }
                }

                inProgress().set(false)
                // The raw string is saved and the features marked loaded even when parsing found
                // no features.
                PersistentSettings.setAbFeatures(jsonStr)
                setLoaded(true)
            }
            setDone(true)
        }
    }
}
