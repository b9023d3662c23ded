package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts a gap above each list row that its provider asks for, of the provider's size, and shifts the
 * row by the provider's start offset (on the right in a right-to-left layout); a gap after a row
 * (below it, or at its end in a horizontal list) when the provider gives one.
 */
class SpacingItemDecoration(private val provider: SpacingProvider, context: Context, private val resolver: ItemPositionResolver? = null) : RecyclerView.ItemDecoration() {

    /** The rows' positions come from the resolver (the list of its adapter). */
    constructor(provider: SpacingProvider, resolver: ItemPositionResolver) : this(provider, resolver.context(), resolver)

    private val rtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    interface SpacingProvider {
        fun spacingAt(pos: Int): Int = 0
        fun hasSpacingAt(pos: Int): Boolean = false
        fun offsetAt(pos: Int): Int = 0
        fun spacingAfter(position: Int): Int = 0
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = resolver?.positionOf(view) ?: parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val after = provider.spacingAfter(position)
        if (resolver?.isHorizontal() == true) {
            if (rtl) outRect.left = after else outRect.right = after
        } else {
            outRect.bottom = after
        }
        if (provider.hasSpacingAt(position)) {
            outRect.top = provider.spacingAt(position)
        }
        val offset = provider.offsetAt(position)
        if (rtl) outRect.right = offset else outRect.left = offset
    }
}
