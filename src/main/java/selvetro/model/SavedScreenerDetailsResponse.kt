package selvetro.model

/**
 * The details of one saved screener: its id, name and the criteria it sorts by (field codes in
 * sort order; a screener with sort criteria is a multi-sort screener).
 */
data class SavedScreenerDetailsResponse(
    private val screenerId: String?,
    private val name: String,
    private val sortCriteria: List<String>
) {
    fun screenerId(): String? = screenerId

    fun name(): String = name

    fun sortCriteria(): List<String> = sortCriteria

    /** The sort criteria, under the name the criteria screen reads. */
    fun sortFields(): List<String> = sortCriteria
}
