package selvetro

/**
 * The groups of a screener's filters: here the locations, a tree of places (a market, the
 * exchanges in it) by code, which a screener request names and the location picker shows.
 */
class ScreenerFilterGroups {

    /** A place a screener can look in: its code and the name it shows. */
    interface Location {
        fun code(): String

        fun name(): String
    }

    /**
     * A location of the tree with the locations inside it; a reference by code alone (as a request
     * names it) shows its code and holds none.
     */
    class FilterGroupRef @JvmOverloads constructor(
        private val code: String,
        private val name: String = code,
        private val subLocations: List<FilterGroupRef> = emptyList(),
    ) : Location {
        override fun code(): String = code

        override fun name(): String = name

        fun subLocations(): List<FilterGroupRef> = subLocations

        override fun equals(other: Any?): Boolean = other is FilterGroupRef && other.code == code

        override fun hashCode(): Int = code.hashCode()

        override fun toString(): String = code
    }
}
