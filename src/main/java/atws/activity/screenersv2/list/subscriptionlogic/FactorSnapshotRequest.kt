package atws.activity.screenersv2.list.subscriptionlogic

import kotlin.math.sign

/**
 * The body of a factor screener's run, sent as JSON (ScreenerManager.requestFactorSnapshot): the
 * selector, the location codes, the factors the contracts are scored by and the filters.
 */
data class FactorSnapshotRequest(
    val selector: String,
    val locations: List<String>,
    val factors: List<FactorItem>,
    val filters: List<Filter>
) {
    /**
     * A factor of the run: its id and its value, whose sign is the direction the factor ranks in
     * (above zero: a higher value scores better).
     */
    data class FactorItem(val id: String, val value: Int) {
        fun factorId(): String = id

        fun direction(): Int = value.sign
    }
}
