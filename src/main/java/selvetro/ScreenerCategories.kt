package selvetro

import app.webdata.ScreenerCriteriaRequest
import org.json.JSONObject
import selvetro.model.SavedScreenerDetailsResponse

/**
 * The predefined screeners the server offers, by category (ScreenerManager's "metadata" answer:
 * {"categories": [{"name", "scanners": [{"selected", "requests": [{"selector"}]}]}],
 * "sectorFilterCode", "sectors": [{"name", "value", "industries": [{"name", "value"}]}]}). A
 * category is one page of the screener screen; a selected scanner has its factors loaded with it.
 * The sectors and their industries are what the industry filter (its code: sectorFilterCode)
 * chooses from.
 */
class ScreenerCategories(
    private val categories: List<ScreenerDataContainer>,
    private val sectorFilterCode: String,
    private val sectors: List<Sector>,
) {

    fun allCategories(): List<ScreenerDataContainer> = categories

    fun sectorFilterCode(): String = sectorFilterCode

    fun sectors(): List<Sector> = sectors

    /** The name of the sector or industry that a value of the industry filter chooses (the value when none has it). */
    fun industryDisplayName(value: String): String =
        (sectors + sectors.flatMap { it.industries() }.map { Sector(it.name(), it.value(), emptyList()) })
            .firstOrNull { it.value() == value }?.name() ?: value

    /** The industry filter's code when a selector's screeners can choose an industry (there are sectors and a scanner of it), else null. */
    fun industryFilter(selector: String): String? =
        sectorFilterCode.takeIf { sectors.isNotEmpty() && getScreenerIdForSelector(selector) != null }

    /** A sector: its name, its filter value and its industries. */
    class Sector(private val name: String, private val value: String, private val industries: List<Industry>) {
        fun name(): String = name

        fun value(): String = value

        fun industries(): List<Industry> = industries
    }

    /** An industry of a sector: its name and filter value. */
    class Industry(private val name: String, private val value: String) {
        fun name(): String = name

        fun value(): String = value
    }

    /** One category: its name and its scanners. */
    class ScreenerDataContainer(private val name: String, private val scanners: List<ScannerData>) {

        fun name(): String = name

        fun scanners(): List<ScannerData> = scanners

        /**
         * One predefined scanner: whether it is selected (null: the server didn't say), the
         * requests that load its results (its criteria first), its screener id, the locations it
         * looks in, its implicit filters and its columns.
         */
        class ScannerData(
            val isSelected: Boolean?,
            val requests: List<Any>,
            private val screenerId: String? = null,
            private val locations: List<ScreenerLocation> = emptyList(),
            private val filters: List<SavedScreenerDetailsResponse.FilterEntry> = emptyList(),
            private val columns: List<ColumnInfo> = emptyList(),
        ) {
            /** The criteria requests of the scanner; the first one's name is its selector. */
            fun name(): List<ScreenerCriteriaRequest> = requests.filterIsInstance<ScreenerCriteriaRequest>()

            fun screenerId(): String? = screenerId

            fun locations(): List<ScreenerLocation> = locations

            fun filters(): List<SavedScreenerDetailsResponse.FilterEntry> = filters

            fun columns(): List<ColumnInfo> = columns
        }
    }

    /** The scanner whose selector (its first criteria request) is the given one, or null. */
    fun getScreenerIdForSelector(selector: String): ScreenerDataContainer.ScannerData? =
        categories.flatMap { it.scanners() }.firstOrNull { it.name().firstOrNull()?.name() == selector }

    /**
     * A column of a predefined scanner ({"hmdsId", "selector", "value", "factorId", "factorValue",
     * "itemId", "ascending"}): a factor column when it has a factor id and value, else a sort
     * candidate when it has a selector or value (its scanner sort id is itemId).
     */
    class ColumnInfo(
        private val hmdsId: Int,
        private val selector: String?,
        private val value: String?,
        private val factorId: String?,
        private val factorValue: Int?,
        private val itemId: String?,
        private val ascending: Boolean?,
    ) {
        fun hmdsId(): Int = hmdsId

        fun selector(): String? = selector

        fun value(): String? = value

        fun factorId(): String? = factorId

        fun factorValue(): Int? = factorValue

        fun itemId(): String? = itemId

        fun isAscending(): Boolean? = ascending

        companion object {
            fun fromJson(json: JSONObject) = ColumnInfo(
                json.optInt("hmdsId"),
                json.optStringOrNull("selector"),
                json.optStringOrNull("value"),
                json.optStringOrNull("factorId"),
                if (json.has("factorValue") && !json.isNull("factorValue")) json.optInt("factorValue") else null,
                json.optStringOrNull("itemId"),
                json.optBooleanOrNull("ascending"),
            )
        }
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
                    val filterArray = scanner.optJSONArray("filters")
                    val filters = (0 until (filterArray?.length() ?: 0)).mapNotNull { filterArray!!.optJSONObject(it) }
                        .map { SavedScreenerDetailsResponse.FilterEntry(it.optString("code"), it.optString("value")) }
                    val columnArray = scanner.optJSONArray("columns")
                    val columns = (0 until (columnArray?.length() ?: 0)).mapNotNull { columnArray!!.optJSONObject(it) }.map { ColumnInfo.fromJson(it) }
                    scanners.add(
                        ScreenerDataContainer.ScannerData(
                            selected, requests, scanner.optStringOrNull("screenerId"),
                            scanner.optJSONArray("locations").strings().map { ScreenerLocation(it) }, filters, columns
                        )
                    )
                }
                categories.add(ScreenerDataContainer(category.optString("name"), scanners))
            }
            val sectors = ArrayList<Sector>()
            val sectorArray = json.optJSONArray("sectors")
            for (i in 0 until (sectorArray?.length() ?: 0)) {
                val sector = sectorArray!!.optJSONObject(i) ?: continue
                val industryArray = sector.optJSONArray("industries")
                val industries = (0 until (industryArray?.length() ?: 0)).mapNotNull { industryArray!!.optJSONObject(it) }
                    .map { Industry(it.optString("name"), it.optString("value")) }
                sectors.add(Sector(sector.optString("name"), sector.optString("value"), industries))
            }
            return ScreenerCategories(categories, json.optString("sectorFilterCode"), sectors)
        }
    }
}
