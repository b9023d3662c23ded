package selvetro

import app.webdata.ScreenerCriteriaRequest
import org.json.JSONObject

/**
 * The predefined screeners the server offers, by category (ScreenerManager's "metadata" answer:
 * {"categories": [{"name", "scanners": [{"selected", "requests": [{"selector"}]}]}]}). A category
 * is one page of the screener screen; a selected scanner has its factors loaded with it.
 */
class ScreenerCategories(private val categories: List<ScreenerDataContainer>) {

    fun allCategories(): List<ScreenerDataContainer> = categories

    /** One category: its name and its scanners. */
    class ScreenerDataContainer(private val name: String, private val scanners: List<ScannerData>) {

        fun name(): String = name

        fun scanners(): List<ScannerData> = scanners

        /**
         * One predefined scanner: whether it is selected (null: the server didn't say) and the
         * requests that load its results, its criteria first.
         */
        class ScannerData(val isSelected: Boolean?, val requests: List<Any>)
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): ScreenerCategories {
            val categories = ArrayList<ScreenerDataContainer>()
            val array = json.optJSONArray("categories")
            for (i in 0 until (array?.length() ?: 0)) {
                val category = array!!.optJSONObject(i) ?: continue
                val scanners = ArrayList<ScreenerDataContainer.ScannerData>()
                val scannerArray = category.optJSONArray("scanners")
                for (j in 0 until (scannerArray?.length() ?: 0)) {
                    val scanner = scannerArray!!.optJSONObject(j) ?: continue
                    val requests = ArrayList<Any>()
                    val requestArray = scanner.optJSONArray("requests")
                    for (k in 0 until (requestArray?.length() ?: 0)) {
                        requestArray!!.optJSONObject(k)?.optString("selector", null)?.let { requests.add(ScreenerCriteriaRequest(it)) }
                    }
                    val selected = if (scanner.has("selected")) scanner.optBoolean("selected") else null
                    scanners.add(ScreenerDataContainer.ScannerData(selected, requests))
                }
                categories.add(ScreenerDataContainer(category.optString("name"), scanners))
            }
            return ScreenerCategories(categories)
        }
    }
}
