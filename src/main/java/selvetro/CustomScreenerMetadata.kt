package selvetro

import app.webdata.ScreenerCriteriaRequest
import column.WebAppColumnsDescriptorWrapper
import column.WebAppColumnsDescriptorWrapper.ColumnDescriptor
import org.json.JSONArray
import org.json.JSONObject

/**
 * What a custom screener may be built from (ScreenerManager's "customMetadata" answer:
 * {"entries": [{"key", "locations": [{"code", "name", "subLocations": [..]}]}], "assetClasses": [..],
 * "filters": [..], "columns": [..], "defaultColumns": [..], "filterGroups": [..]}): for each key (an
 * asset class a screener's selector names) the locations it can look in; the asset classes with the
 * filters, screeners and factors each supports, and the region and product each is; the filter definitions; the sortable columns; the
 * default head and tail columns of each asset class's result table; the filters' tab groups in order.
 */
class CustomScreenerMetadata(
    private val entries: Map<String, Entry>,
    private val assetClasses: List<AssetClass> = emptyList(),
    private val filterDefinitions: List<Filter.ScreenerFilterDefinition> = emptyList(),
    private val columns: Map<String, ColumnMetadata> = emptyMap(),
    private val defaultColumns: List<DefaultColumns> = emptyList(),
    private val filterGroups: List<String> = emptyList(),
) {

    /** The metadata of the key; the server gave one for every key a screener offers. */
    fun entryFor(key: String): Entry = requireNotNull(entries[key]) { "No screener metadata for $key" }

    /** The asset class a selector names, or null when the metadata has none by that name. */
    fun getScreenerMetadata(selector: String): AssetClass? = assetClasses.firstOrNull { it.name().name() == selector }

    fun requireAssetClassForSelector(selector: String): AssetClass =
        requireNotNull(getScreenerMetadata(selector)) { "No screener asset class for $selector" }

    /** A predefined screener of any asset class by its id. */
    fun getScreenerById(screenerId: String): Screener? =
        assetClasses.asSequence().flatMap { it.selvetro() }.firstOrNull { it.getId() == screenerId }

    /** The column a scanner sort id (a screener's id) sorts by. */
    fun getColumnMetadata(scannerSortId: String): ColumnMetadata? =
        columns.values.firstOrNull { it.columnId() == scannerSortId || it.title() == scannerSortId }

    /** A column by its id in the metadata (a factor's id names its column). */
    fun getColumnMetadataById(id: String): ColumnMetadata? = columns[id]

    /** The filter a screener request's filter code belongs to (its id or one of its bound keys). */
    fun getFilterDefinition(code: String): Filter.ScreenerFilterDefinition? = filterDefinitions.firstOrNull { it.hasKey(code) }

    fun defaultColumns(): List<DefaultColumns> = defaultColumns

    /** The asset classes' regions by code, in the asset classes' order. */
    fun regions(): Map<String, Choice> = assetClasses.associate { it.region().code() to it.region() }

    /** Each region's products (its asset classes'), by region code. */
    fun productsByRegion(): Map<String, List<Choice>> =
        assetClasses.groupBy({ it.region().code() }, { it.product() }).mapValues { e -> e.value.distinctBy { it.code() } }

    /** The asset class of a region and product, or null when the region has no such product. */
    fun findAssetClass(regionCode: String, productCode: String): AssetClass? =
        assetClasses.firstOrNull { it.region().code() == regionCode && it.product().code() == productCode }

    fun requireAssetClassByRegionCodeAndAssetClassCode(regionCode: String, productCode: String): AssetClass =
        requireNotNull(findAssetClass(regionCode, productCode)) { "No screener asset class for $regionCode/$productCode" }

    /** Every location code of a key's location tree (parents before their children). */
    fun requireAllLocationCodesForSelector(key: String): List<String> =
        ScreenerNames.buildLocationTrees(entryFor(key).locations(), emptyList(), null).flatMap { tree -> tree.flatMapItems { it.ref.code() } }

    /** A region or product an asset class is in ({"code", "name"}). */
    class Choice(private val code: String, private val displayName: String) {
        fun code(): String = code

        fun displayName(): String = displayName
    }

    fun filterGroups(): List<String> = filterGroups

    /** One key's metadata: its location tree. */
    class Entry(private val locations: List<ScreenerFilterGroups.FilterGroupRef>) {
        fun locations(): List<ScreenerFilterGroups.FilterGroupRef> = locations
    }

    /**
     * An asset class a custom screener selects ({"name", "filters": [filter ids], "screeners": [..],
     * "factors": [factor ids], "multiSort"}); "factors" absent: it ranks by no factor.
     */
    class AssetClass(
        private val name: ScreenerCriteriaRequest,
        private val supportedFilters: Map<String, Filter.ScreenerFilterDefinition>,
        private val selvetro: List<Screener>,
        private val factorIds: Set<String>?,
        private val multiSort: Boolean?,
        private val region: Choice,
        private val product: Choice,
    ) {
        /** The selector of the asset class (its name). */
        fun name(): ScreenerCriteriaRequest = name

        fun filterIdToSupportedFilterDefinitionsMap(): Map<String, Filter.ScreenerFilterDefinition> = supportedFilters

        fun supportedFilterDefinitions(): Collection<Filter.ScreenerFilterDefinition> = supportedFilters.values

        fun selvetro(): List<Screener> = selvetro

        fun isSupportedFactors(): Boolean? = factorIds?.isNotEmpty()

        fun supportsFactor(factorId: String): Boolean = factorIds?.contains(factorId) == true

        fun multiSort(): Boolean? = multiSort

        fun region(): Choice = region

        fun product(): Choice = product
    }

    /** A predefined screener of an asset class ({"id", "defaultSortId", "columns": [web column ids]}). */
    class Screener(private val id: String, private val defaultSortId: String?, private val columnIds: List<String>) {
        fun getId(): String = id

        fun defaultSortId(): String? = defaultSortId

        /** Its result columns that the web column descriptors know. */
        fun columns(): List<ColumnDescriptorIDTitle> =
            columnIds.mapNotNull { WebAppColumnsDescriptorWrapper.descriptor(it) }.map { ColumnDescriptorIDTitle(it) }
    }

    /** A screener's result column by its web column descriptor. */
    class ColumnDescriptorIDTitle(private val descriptor: ColumnDescriptor) {
        fun id(): ColumnDescriptor = descriptor
    }

    /**
     * A sortable result column ({"id", "hmdsId", "columnId", "title", "ascending"}): its web column, the
     * two scanner sort ids the screener list sorts it by (columnId first, as its sort items take them) and
     * whether it starts ascending.
     */
    class ColumnMetadata(
        private val hmdsId: String,
        private val columnId: String?,
        private val title: String?,
        private val ascending: Boolean?,
    ) {
        fun columnDescriptor(): ColumnDescriptor? = WebAppColumnsDescriptorWrapper.descriptor(hmdsId)

        fun columnId(): String? = columnId

        fun title(): String? = title

        fun isAscending(): Boolean? = ascending

        /** The two scanner sort ids the column sorts by (columnId first). */
        fun allScannerSortIds(): List<String> = listOfNotNull(columnId, title)
    }

    /** An asset class's default result columns ({"name", "headColumns": [..], "tailColumns": [..]}, web column ids). */
    class DefaultColumns(private val name: String, private val headColumns: List<String>, private val tailColumns: List<String>) {
        fun name(): String = name

        fun headColumns(): List<ColumnDescriptor> = headColumns.mapNotNull { WebAppColumnsDescriptorWrapper.descriptor(it) }

        fun tailColumns(): List<ColumnDescriptor> = tailColumns.mapNotNull { WebAppColumnsDescriptorWrapper.descriptor(it) }
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): CustomScreenerMetadata {
            val entries = LinkedHashMap<String, Entry>()
            val array = json.optJSONArray("entries")
            for (i in 0 until (array?.length() ?: 0)) {
                val entry = array!!.optJSONObject(i) ?: continue
                entries[entry.optString("key")] = Entry(readLocations(entry.optJSONArray("locations")))
            }
            val columns = LinkedHashMap<String, ColumnMetadata>()
            objects(json.optJSONArray("columns")).forEach {
                columns[it.optString("id")] =
                    ColumnMetadata(it.optString("hmdsId"), it.optStringOrNull("columnId"), it.optStringOrNull("title"), it.optBooleanOrNull("ascending"))
            }
            val filters = objects(json.optJSONArray("filters")).map { Filter.ScreenerFilterDefinition.fromJson(it, columns) }
            val assetClasses = objects(json.optJSONArray("assetClasses")).map { assetClass ->
                val filterIds = assetClass.optJSONArray("filters").strings().toSet()
                AssetClass(
                    ScreenerCriteriaRequest(assetClass.optString("name")),
                    filters.filter { it.id() in filterIds }.associateBy { it.id() },
                    objects(assetClass.optJSONArray("screeners")).map {
                        Screener(it.optString("id"), it.optStringOrNull("defaultSortId"), it.optJSONArray("columns").strings())
                    },
                    assetClass.optJSONArray("factors")?.strings()?.toSet(),
                    assetClass.optBooleanOrNull("multiSort"),
                    readChoice(assetClass.optJSONObject("region")),
                    readChoice(assetClass.optJSONObject("product")),
                )
            }
            val defaultColumns = objects(json.optJSONArray("defaultColumns")).map {
                DefaultColumns(it.optString("name"), it.optJSONArray("headColumns").strings(), it.optJSONArray("tailColumns").strings())
            }
            return CustomScreenerMetadata(entries, assetClasses, filters, columns, defaultColumns, json.optJSONArray("filterGroups").strings())
        }

        private fun readChoice(json: JSONObject?): Choice = Choice(json?.optString("code").orEmpty(), json?.optString("name").orEmpty())

        private fun objects(array: JSONArray?): List<JSONObject> =
            (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }

        private fun readLocations(array: JSONArray?): List<ScreenerFilterGroups.FilterGroupRef> =
            (0 until (array?.length() ?: 0)).mapNotNull { array!!.optJSONObject(it) }.map {
                val code = it.optString("code")
                ScreenerFilterGroups.FilterGroupRef(code, it.optString("name", code), readLocations(it.optJSONArray("subLocations")))
            }
    }
}
