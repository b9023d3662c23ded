package atws.shared.selectcontract

/**
 * Where a contract chosen in the contract search goes: its details (the default), the book trader,
 * the tax optimizer or the options. It travels in the search intent under its name.
 */
enum class RedirectTarget {
    DEFAULT,
    CONTRACT_DETAILS,
    BOOK_TRADER,
    TAX_OPTIMIZER,
    OPTIONS;

    /** The extras of the search's own intent that the target's screen takes over: no target names any. */
    fun intentExtrasKeys(): List<String>? = null

    /** The search screen's title for the target: none of these gives one (the screen keeps its own). */
    fun title(): String? = null

    companion object {
        private val BUILT_IN = setOf(DEFAULT, CONTRACT_DETAILS, BOOK_TRADER, TAX_OPTIMIZER, OPTIONS)

        @JvmStatic
        fun isNull(target: RedirectTarget?): Boolean = target == null

        /** The target of that name, or null. */
        @JvmStatic
        fun fromKey(key: String?): RedirectTarget? = values().firstOrNull { it.name == key }

        @JvmStatic
        fun fromString(name: String?): RedirectTarget? = fromKey(name)

        /** A target that the search screen itself doesn't handle (its subclass does). */
        @JvmStatic
        fun isCustomRedirect(target: RedirectTarget?): Boolean = target != null && target !in BUILT_IN
    }
}
