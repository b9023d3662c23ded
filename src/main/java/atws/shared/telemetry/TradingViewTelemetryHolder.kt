package atws.shared.telemetry

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Telemetry of the full-screen chart: whether it opened as the TradingView chart ("available")
 * or as the native one, next to the base component and action.
 */
class TradingViewTelemetryHolder(
    @SerializedName("available")
    @Expose
    private val available: Boolean
) : BaseTelemetryHolder("chart", "full_screen_chart") {
    companion object {
        @JvmStatic
        fun reportTradingView(available: Boolean) {
            TradingViewTelemetryHolder(available).send(TradingViewTelemetryHolder::class.java)
        }
    }
}
