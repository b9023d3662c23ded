/*
 * A plain view whose background is a solid color read from the theme attribute
 * impact_divider_color. The constructor applies it once, and calling applyBackground again
 * replaces the drawable with the color the theme returns at that moment.
 */
package atws.shared.activity.orders.oe2

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import atws.shared.util.BaseUIUtil
import app.ids.AttrIds

class ImpactDivider : View {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyBackground()
    }

    fun applyBackground() {
        background = ColorDrawable(
            BaseUIUtil.getThemeColor(
                context,
                AttrIds.impact_divider_color
            )
        )
    }
}
