/*
 * Reports that a child can always scroll when the orientation is 0, and otherwise defers to the
 * NestedScrollableHost check.
 */
package atws.shared.ui

import android.content.Context

class ScrollGuardHost(context: Context): NestedScrollableHost(context) {
    override fun canChildScroll(orientation: Int, direction: Float): Boolean {
        return if(orientation == 0) true else super.canChildScroll(orientation, direction)
    }
}
