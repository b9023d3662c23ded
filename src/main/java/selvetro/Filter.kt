package selvetro

import org.json.JSONArray
import org.json.JSONObject

/**
 * A custom screener's filters as the custom metadata ("customMetadata", see CustomScreenerMetadata)
 * defines them.
 */
class Filter private constructor() {

    /** What a filter's typed value must be; a filter with none takes any number. */
    enum class InputValidation { INT }

    /** A filter with both a lower and an upper key takes a range; one with a single key, one bound. */
    enum class Type { RANGE, SINGLE }

    /** One filter value of a screener request: a filter key (a filter's min or max key) and its value. */
    class ScreenerFilterValue(private val key: String, private val value: String) {
        fun key(): String = key

        fun value(): String = value

        override fun equals(other: Any?): Boolean = other is ScreenerFilterValue && other.key == key && other.value == value

        override fun hashCode(): Int = 31 * key.hashCode() + value.hashCode()

        override fun toString(): String = "$key=$value"
    }

    /**
     * One filter a custom screener can apply: its id, the tab group it shows under, the filter keys a
     * screener request sends for its lower and upper bound (a saved screener's filter codes), the
     * columns it adds to the result table and how its values are shown and typed.
     */
    class ScreenerFilterDefinition(
        private val id: String,
        private val group: String,
        private val minFilterKey: String?,
        private val maxFilterKey: String?,
        private val defaultValue: String?,
        private val histogramId: String?,
        private val columnId: String?,
        private val columnHmdsIdSet: Set<String>,
        private val columns: List<CustomScreenerMetadata.ColumnMetadata>,
        private val barSizeMinutes: Int?,
        private val isDate: Boolean?,
        private val isTime: Boolean?,
        private val isThousands: Boolean?,
        private val isMillions: Boolean?,
        private val isAnnualized: Boolean?,
        private val inputValidation: InputValidation?,
    ) {
        fun id(): String = id

        fun group(): String = group

        fun minFilterKey(): String? = minFilterKey

        fun maxFilterKey(): String? = maxFilterKey

        fun defaultValue(): String? = defaultValue

        fun histogramId(): String? = histogramId

        fun columnId(): String? = columnId

        fun columnHmdsIdSet(): Set<String> = columnHmdsIdSet

        fun columns(): List<CustomScreenerMetadata.ColumnMetadata> = columns

        fun barSizeMinutes(): Int? = barSizeMinutes

        fun isDate(): Boolean? = isDate

        /** Whether the values are times (UTC epoch seconds); dates are epoch days. */
        fun isTime(): Boolean? = isTime

        fun type(): Type = if (minFilterKey != null && maxFilterKey != null) Type.RANGE else Type.SINGLE

        fun isThousands(): Boolean? = isThousands

        fun isMillions(): Boolean? = isMillions

        fun isAnnualized(): Boolean? = isAnnualized

        fun inputValidation(): InputValidation? = inputValidation

        /** Whether a screener request's filter code is one of this filter's keys. */
        fun hasKey(code: String): Boolean = code == id || code == minFilterKey || code == maxFilterKey

        companion object {
            /**
             * {"id", "group", "minFilterKey", "maxFilterKey", "defaultValue", "histogramId", "columnId",
             * "columnHmdsIds": [..], "columns": [column ids of the metadata], "barSizeMinutes", "isDate", "isTime",
             * "isThousands", "isMillions", "isAnnualized", "inputValidation"}
             */
            @JvmStatic
            fun fromJson(json: JSONObject, columnsById: Map<String, CustomScreenerMetadata.ColumnMetadata>) =
                ScreenerFilterDefinition(
                    json.optString("id"),
                    json.optString("group"),
                    json.optStringOrNull("minFilterKey"),
                    json.optStringOrNull("maxFilterKey"),
                    json.optStringOrNull("defaultValue"),
                    json.optStringOrNull("histogramId"),
                    json.optStringOrNull("columnId"),
                    json.optJSONArray("columnHmdsIds").strings().toCollection(LinkedHashSet()),
                    json.optJSONArray("columns").strings().mapNotNull { columnsById[it] },
                    if (json.has("barSizeMinutes")) json.optInt("barSizeMinutes") else null,
                    json.optBooleanOrNull("isDate"),
                    json.optBooleanOrNull("isTime"),
                    json.optBooleanOrNull("isThousands"),
                    json.optBooleanOrNull("isMillions"),
                    json.optBooleanOrNull("isAnnualized"),
                    InputValidation.values().firstOrNull { it.name == json.optString("inputValidation") },
                )
        }
    }
}

internal fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

internal fun JSONObject.optBooleanOrNull(key: String): Boolean? = if (isNull(key)) null else optBoolean(key)

internal fun JSONArray?.strings(): List<String> = (0 until (this?.length() ?: 0)).map { this!!.optString(it) }
