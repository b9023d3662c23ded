/*
 * Recognizes a backend error body, which is a JSON object whose only key holds a string "error".
 * Any other shape makes parse return null.
 */
package watchlist

import org.json.JSONObject
import utils.getStringOrNull

/**
 * Represents a watchlist error response from the backend.
 */
data class ErrorResponse(
    val error: String
) {
    companion object {
        fun parse(jsonObject: JSONObject): ErrorResponse? {
            if (jsonObject.length() != 1) {
                return null
            }
            return  ErrorResponse(jsonObject.getStringOrNull("error") ?: return null)
        }
    }
}
