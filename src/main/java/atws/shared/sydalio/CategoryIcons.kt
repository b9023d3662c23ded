package atws.shared.sydalio

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * The icons of the carbon offset categories: a category type (e.g. "TREES") shows the app's
 * drawable "carbon_category_<type in lower case>"; a type without one has no icon.
 */
object CategoryIcons {
    @JvmStatic
    fun getIcon(context: Context, type: String?): Drawable? =
        if (type.isNullOrEmpty()) null else ImpactIconLoader.loadIcon(context, "carbon_category_" + type.lowercase())
}
