package selvetro

/** The factors a screener ranks its contracts by, as a saved screener keeps them. */
class ScreenerFactors private constructor() {

    /**
     * A factor of a saved screener: its id and its value, whose sign is the direction the factor
     * ranks in (above zero: a higher value scores better) and whose size is its weight (count).
     */
    data class FactorEntry(private val id: String, private val value: Int) {
        fun id(): String = id

        fun value(): Int = value

        fun count(): Int = Math.abs(value)
    }
}
