package atws.activity.screenersv2.criteria

/**
 * The criteria of the screeners the user builds in this session, by screener id. The screener
 * screen starts with a new screener (INITIAL_SCREENER_ID) that has no criteria yet.
 */
object ScreenerCriteriaStore {
    const val INITIAL_SCREENER_ID = "initial"

    private val criteria = LinkedHashMap<String, MutableList<String>>()

    /** Makes the new screener, without criteria, unless the session has it already. */
    @JvmStatic
    fun createInitialScreenerIfNeeded() {
        synchronized(criteria) {
            criteria.getOrPut(INITIAL_SCREENER_ID) { ArrayList() }
        }
    }
}
