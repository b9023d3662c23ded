package locale

import atws.shared.persistent.PersistentSettings
import java.util.Locale

/**
 * The language the app shows: the one chosen in the settings, else the device's.
 */
object LocaleHelper {
    @JvmStatic
    fun getCurrentLocale(): String =
        PersistentSettings.instance?.language?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().language
}
