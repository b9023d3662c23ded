package atws.shared.sydalio

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Icons that market data names by key: the key is the name of the app's drawable. An unknown key
 * gives no icon.
 */
object ImpactIconLoader {
    @JvmStatic
    fun loadIcon(context: Context, key: String?): Drawable? {
        if (key.isNullOrEmpty()) return null
        val id = context.resources.getIdentifier(key, "drawable", context.packageName)
        return if (id != 0) ContextCompat.getDrawable(context, id) else null
    }
}
