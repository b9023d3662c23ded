package atws.shared.sydalio

import java.util.concurrent.ConcurrentHashMap

/**
 * The table columns' styles (colours of values and ticks), computed once per column from the
 * theme, the tick colours and the contrast setting; reset when one of those changes.
 */
object ColumnStyleCache {
    private val styles = ConcurrentHashMap<String, Any>()

    fun reset() {
        styles.clear()
    }
}
