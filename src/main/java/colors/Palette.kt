package colors

import atws.app.R
import resources.ResourceStrings

/** The colours the screens paint with themselves (outside their theme). */
object Palette {
    /** The screen's background. */
    val background: Int get() = ResourceStrings.getColor(R.color.palette_background)
}
