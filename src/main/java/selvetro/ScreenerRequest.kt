package selvetro

import app.webdata.ApiRequest
import app.webdata.ScreenerCriteriaRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * A histogram request of the criteria screen: the selector (asset class), the locations, the filter
 * values of the other criteria and the histogram asked for. Its body is JSON: {"selector",
 * "locations": [codes], "filters": [{"code", "value"}], "histogramId"}.
 */
class ScreenerRequest(
    private val selector: ScreenerCriteriaRequest,
    private val locations: List<ScreenerFilterGroups.FilterGroupRef>,
    private val filters: List<Filter.ScreenerFilterValue>,
    private val histogramId: String,
) : ApiRequest {
    override fun params(): Map<String, String>? = null

    override fun body(): String {
        val locationCodes = JSONArray()
        locations.forEach { locationCodes.put(it.code()) }
        val filterArray = JSONArray()
        filters.forEach { filterArray.put(JSONObject().put("code", it.key()).put("value", it.value())) }
        return JSONObject().put("selector", selector.getSelector()).put("locations", locationCodes)
            .put("filters", filterArray).put("histogramId", histogramId).toString()
    }

    override fun method(): String = "POST"
}
