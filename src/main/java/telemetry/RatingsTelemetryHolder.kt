package telemetry

import atws.shared.telemetry.BaseTelemetryHolder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Telemetry of the rating sheet: what the user did (liked the app, or dismissed the sheet) and on
 * which screen the sheet came up.
 */
class RatingsTelemetryHolder(
    @SerializedName("screen")
    @Expose
    private val screen: String,
    ratingType: RatingTypes
) : BaseTelemetryHolder("rating", ratingType.action) {

    companion object {
        enum class RatingTypes(val action: String) {
            LIKE("like"),
            DISMISS("dismiss")
        }

        @JvmStatic
        fun createRatingEvent(screen: String, ratingType: RatingTypes) = RatingsTelemetryHolder(screen, ratingType)
    }
}
