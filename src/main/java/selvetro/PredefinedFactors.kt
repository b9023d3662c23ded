package selvetro

import org.json.JSONObject

/**
 * The factors a selector's screeners rank by (ScreenerManager's "selector" answer:
 * {"factors": [{"id", "name"}]}), by their ids.
 */
class PredefinedFactors(private val definitions: Map<String, FactorDefinition>) {

    /** The factor of the id; null when the selector has none of that id. */
    fun getDefinition(id: String?): FactorDefinition? = definitions[id]

    /** One factor: its id and the name it shows under. */
    class FactorDefinition(private val id: String, private val name: String) {
        fun id(): String = id

        fun name(): String = name
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): PredefinedFactors {
            val definitions = LinkedHashMap<String, FactorDefinition>()
            val array = json.optJSONArray("factors")
            for (i in 0 until (array?.length() ?: 0)) {
                val factor = array!!.optJSONObject(i) ?: continue
                val id = factor.optString("id")
                definitions[id] = FactorDefinition(id, factor.optString("name", id))
            }
            return PredefinedFactors(definitions)
        }
    }
}
