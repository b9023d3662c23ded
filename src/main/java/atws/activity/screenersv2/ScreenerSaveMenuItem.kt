package atws.activity.screenersv2

/**
 * The choices of the screener's save menu. The menu sheet hands the chosen one back by its id
 * (an int in the fragment result), and the screener list reads it back with fromId.
 */
enum class ScreenerSaveMenuItem(val id: Int) {
    ADD_TO_WATCHLIST(1),
    SAVE_SCREENER(2);

    companion object {
        /** The item with this id, or null for an id that names none (0: no id in the result). */
        @JvmStatic
        fun fromId(id: Int): ScreenerSaveMenuItem? = entries.firstOrNull { it.id == id }
    }
}
