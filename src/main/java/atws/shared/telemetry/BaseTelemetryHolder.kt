package atws.shared.telemetry

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import utils.Analytics
import java.util.Collections

/**
 * A telemetry event: the app component and the action it reports, next to the fields that a
 * subclass marks with @Expose. [send] writes it as JSON to the usage events; the class key it is
 * sent under tells [wasSent] that an event of that kind went out in this run.
 */
open class BaseTelemetryHolder(
    @SerializedName("component")
    @Expose
    private val component: String,
    @SerializedName("action")
    @Expose
    private val action: String
) {
    fun toJson(): String = GSON.toJson(this)

    fun send(key: Class<*>) {
        SENT.add(key)
        Analytics.getInstance().sendEvent(JSONObject(toJson()), component)
    }

    companion object {
        private val GSON = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        private val SENT: MutableSet<Class<*>> = Collections.synchronizedSet(HashSet())

        @JvmStatic
        fun wasSent(key: Class<*>): Boolean = SENT.contains(key)
    }
}
