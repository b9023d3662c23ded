/*
 * Holds a Gson-serialised telemetry event about the watchlist layout, with a fixed component and
 * action plus a "mode" field. sendOnce builds the event from whether the simplified watchlist is
 * enabled. It sends the event only if wasSent reports false for the same class key that it then
 * passes to send.
 */
package atws.telemetry

import atws.activity.quotes.simplified.SimplifiedWatchlistFragment
import atws.shared.telemetry.BaseTelemetryHolder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SimplifiedWatchlistTelemetryHolder (
        component: String,
        action: String,
        @SerializedName("mode")
        @Expose
        private val mode: String
) : BaseTelemetryHolder(component, action) {
        companion object {
                /**
                 * Maps the flag to the mode value: true gives "list" and false gives "table".
                 */
                fun create(isList: Boolean) : SimplifiedWatchlistTelemetryHolder {
                        return SimplifiedWatchlistTelemetryHolder("watchlist_view", "instrument_list_layout", if(isList) "list" else "table")
                }

                @JvmStatic
                fun sendOnce() {
                        // Inside the companion, this::class.java is the companion object's class,
                        // and that same key is used for both the check and the send.
                        if (!BaseTelemetryHolder.wasSent(this::class.java)) {
                                create(SimplifiedWatchlistFragment.isSimplifiedWatchlistEnabled()).send(this::class.java)
                        }
                }
        }


}
