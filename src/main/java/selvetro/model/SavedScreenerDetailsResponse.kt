package selvetro.model

import app.webdata.ScreenerCriteriaRequest
import selvetro.ScreenerFactors
import selvetro.ScreenerLocation

/**
 * The details of one saved screener: its id, the name the user gave it, the criteria it sorts by
 * (field codes in sort order; a screener with sort criteria is a multi-sort screener), and what it
 * runs: its selector (the asset class), the locations it looks in, its filters (code and
 * value) and the factors it ranks by; a description the user may have given it.
 */
data class SavedScreenerDetailsResponse(
    private val screenerId: String?,
    private val name: String,
    private val sortCriteria: List<String>,
    private val selector: ScreenerCriteriaRequest,
    private val locations: List<ScreenerLocation>,
    private val filters: List<FilterEntry>,
    private val factors: List<ScreenerFactors.FactorEntry>,
    private val description: String? = null
) {
    /** A filter of the screener: the filter key it sends and the value. */
    data class FilterEntry(private val code: String, private val value: String) {
        fun code(): String = code

        fun value(): String = value
    }

    fun screenerId(): String? = screenerId

    fun name(): String = name

    /** The screener's selector (its asset class), as the screener list and its requests read it. */
    fun selector(): ScreenerCriteriaRequest = selector

    fun locations(): List<ScreenerLocation> = locations

    fun filters(): List<FilterEntry> = filters

    fun factors(): List<ScreenerFactors.FactorEntry> = factors

    fun sortCriteria(): List<String> = sortCriteria

    /** The screener's description, null without one. */
    fun description(): String? = description

    /** The sort criteria, under the name the criteria screen reads. */
    fun sortFields(): List<String> = sortCriteria
}
