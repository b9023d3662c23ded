package selvetro

import column.WebAppColumnsDescriptorWrapper
import column.WebAppColumnsDescriptorWrapper.ColumnDescriptor
import org.json.JSONObject

/**
 * The factors a selector's screeners rank by (ScreenerManager's "selector" answer:
 * {"factors": [{"id", "name", "columns": [web column ids]}], "weights": {"somewhatImportant",
 * "important", "veryImportant"}}), by their ids, and the weight of each importance a factor may
 * have (its size; its sign is the factor's direction; 1, 2 and 3 when the answer gives none).
 */
class PredefinedFactors(
    private val definitions: Map<String, FactorDefinition>,
    private val weights: JSONObject? = null
) {

    fun somewhatImportantWeight(): Int = weights?.optInt("somewhatImportant", 1) ?: 1

    fun importantWeight(): Int = weights?.optInt("important", 2) ?: 2

    fun veryImportantWeight(): Int = weights?.optInt("veryImportant", 3) ?: 3

    /** The factor of the id; null when the selector has none of that id. */
    fun getDefinition(id: String?): FactorDefinition? = definitions[id]

    /** One factor: its id, the name it shows under and the web columns of its values. */
    class FactorDefinition(private val id: String, private val name: String, private val columnIds: List<String>) {
        fun id(): String = id

        fun name(): String = name

        /** Its columns that the web column descriptors know. */
        fun columns(): List<ColumnDescriptor> = columnIds.mapNotNull { WebAppColumnsDescriptorWrapper.descriptor(it) }
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): PredefinedFactors {
            val definitions = LinkedHashMap<String, FactorDefinition>()
            val array = json.optJSONArray("factors")
            for (i in 0 until (array?.length() ?: 0)) {
                val factor = array!!.optJSONObject(i) ?: continue
                val id = factor.optString("id")
                definitions[id] = FactorDefinition(id, factor.optString("name", id), factor.optJSONArray("columns").strings())
            }
            return PredefinedFactors(definitions, json.optJSONObject("weights"))
        }
    }
}
