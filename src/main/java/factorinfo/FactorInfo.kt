package factorinfo

/**
 * A factor the user picked for a screener run: the factor's id and value (its sign is the direction it ranks in;
 * null while no value is set), the ids of the columns that show it and the filters it adds (code to value).
 */
data class FactorInfo(
    private val factorId: String?,
    private val factorValue: Int?,
    private val fieldIds: List<String>,
    private val filterMap: Map<String, String>
) {
    fun factorId(): String? = factorId

    fun factorValue(): Int? = factorValue

    fun fieldIds(): List<String> = fieldIds

    fun filterMap(): Map<String, String> = filterMap
}
