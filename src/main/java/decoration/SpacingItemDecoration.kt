package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts a gap above each list row that its provider asks for, of the provider's size, and shifts the
 * row by the provider's start offset (on the right in a right-to-left layout).
 */
class SpacingItemDecoration(private val provider: SpacingProvider, context: Context) : RecyclerView.ItemDecoration() {

    private val rtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    interface SpacingProvider {
        fun spacingAt(pos: Int): Int
        fun hasSpacingAt(pos: Int): Boolean
        fun offsetAt(pos: Int): Int
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (provider.hasSpacingAt(position)) {
            outRect.top = provider.spacingAt(position)
        }
        val offset = provider.offsetAt(position)
        if (rtl) outRect.right = offset else outRect.left = offset
    }
}
