package atws.shared.sydalio

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * How a lens alignment shows (the FinLens alignment of a contract with the user's values, and its
 * Impact alignment): red for a low or hurting alignment, amber for a medium or neutral one, green for
 * a high or helping one; its icon is a dot of that colour.
 */
object AlignmentStyles {
    private val LOW = Color.rgb(0xD3, 0x2F, 0x2F)
    private val MEDIUM = Color.rgb(0xF5, 0xA6, 0x23)
    private val HIGH = Color.rgb(0x38, 0x8E, 0x3C)

    @JvmStatic
    fun getColor(context: Context, alignment: String?): Int = when (alignment) {
        "finlens_low", "impact_hurting" -> LOW
        "finlens_medium", "impact_neutral" -> MEDIUM
        "finlens_high", "impact_helping" -> HIGH
        else -> Color.GRAY
    }

    @JvmStatic
    fun getIcon(context: Context, alignment: String?): Drawable {
        val size = (12 * context.resources.displayMetrics.density).toInt()
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(getColor(context, alignment))
            setSize(size, size)
        }
    }
}
