package selvetro

import org.json.JSONObject

/**
 * What a custom screener may be built from (ScreenerManager's "customMetadata" answer:
 * {"assetClasses": [..]}): the asset classes a screener's selector may name.
 */
class CustomScreenerMetadata(private val assetClasses: List<String>) {

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): CustomScreenerMetadata {
            val array = json.optJSONArray("assetClasses")
            return CustomScreenerMetadata((0 until (array?.length() ?: 0)).map { array!!.optString(it) })
        }
    }
}
