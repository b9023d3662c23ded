package atws.shared.util

import android.content.res.Resources
import atws.app.R

/**
 * The user's choice of colours: light, dark, or as the system says. The settings keep the id.
 */
enum class ThemeMode(val id: Int, private val labelResId: Int) {
    LIGHT(0, R.string.THEME_LIGHT),
    DARK(1, R.string.THEME_DARK),
    SYSTEM(2, R.string.THEME_SYSTEM);

    /** The name the user picks the theme by. */
    fun getLabel(resources: Resources): String = resources.getString(labelResId)

    companion object {
        /** Throws NoSuchElementException for an unknown id. */
        @JvmStatic
        fun getById(id: Int): ThemeMode = entries.first { it.id == id }
    }
}
