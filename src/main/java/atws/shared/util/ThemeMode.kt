package atws.shared.util

/**
 * The user's choice of colours: light, dark, or as the system says. The settings keep the id.
 */
enum class ThemeMode(val id: Int) {
    LIGHT(0),
    DARK(1),
    SYSTEM(2);

    companion object {
        /** Throws NoSuchElementException for an unknown id. */
        @JvmStatic
        fun getById(id: Int): ThemeMode = entries.first { it.id == id }
    }
}
