package atws.shared.util

import android.util.TypedValue
import android.view.View

/**
 * Prepares a list row's view: its background is the theme's selectable item background, so the row
 * shows the pressed and focused states the list gives it.
 */
fun View.setupRowView() {
    val value = TypedValue()
    if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true) && value.resourceId != 0) {
        setBackgroundResource(value.resourceId)
    }
}
