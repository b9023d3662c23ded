package atws.util

import android.view.View

/**
 * The view of a list's sticky header, which StickyHeaderDecoration lays out and draws over the list and its
 * listener binds for an item position.
 */
open class StickyHeaderViewHolder(val view: View)
