package table

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import screenertable.ScreenerSnapshot
import java.util.Collections
import java.util.WeakHashMap

/**
 * The horizontal layout of a screener table: its columns' widths (the snapshot's), the pinned
 * columns that stay at the start, and one horizontal scroll offset that the header and every row
 * share (a drag on any of them scrolls them all). The offset is kept in the fragment's arguments
 * across a rebuild of the table.
 */
class ScreenerTableController(
    private val list: RecyclerView,
    private val header: RecyclerView,
    private val screenWidth: Int,
    private val snapshot: ScreenerSnapshot,
    arguments: Bundle?
) {
    private val rows: MutableSet<RecyclerView> = Collections.newSetFromMap(WeakHashMap())
    private var pinnedColumnCount = 0
    private var scrollOffset = arguments?.getInt(SCROLL_OFFSET_KEY) ?: 0

    fun getSnapshot(): ScreenerSnapshot = snapshot

    fun layoutSettings(): ScreenerSnapshot = snapshot

    /** A row's cell list: it follows the shared offset. */
    fun register(row: RecyclerView) {
        rows.add(row)
    }

    /** The columns that don't scroll, from the table's start. */
    fun updateTableState(pinnedColumnCount: Int) {
        if (this.pinnedColumnCount != pinnedColumnCount) {
            this.pinnedColumnCount = pinnedColumnCount
            relayout()
        }
    }

    /** A new sort shows the table from its first column again. */
    fun resetSort() {
        scrollOffset = 0
        relayout()
    }

    fun saveState(arguments: Bundle?) {
        arguments?.putInt(SCROLL_OFFSET_KEY, scrollOffset)
    }

    fun pinnedColumnCount(): Int = pinnedColumnCount

    fun scrollOffset(): Int = scrollOffset.coerceIn(0, maxOffset())

    fun columnWidth(position: Int): Int = snapshot.columnWidths().getOrElse(position) { 0 }

    fun columnStart(position: Int): Int = snapshot.columnWidths().take(position).sum()

    fun pinnedWidth(): Int = columnStart(pinnedColumnCount)

    /** Scrolls the table by dx pixels, within its width; answers the pixels scrolled. */
    fun scrollBy(dx: Int): Int {
        val old = scrollOffset()
        scrollOffset = (old + dx).coerceIn(0, maxOffset())
        if (scrollOffset != old) {
            relayout()
        }
        return scrollOffset - old
    }

    private fun maxOffset(): Int {
        val visible = if (list.width > 0) list.width else screenWidth
        return maxOf(0, snapshot.columnWidths().sum() - visible)
    }

    private fun relayout() {
        header.layoutManager?.requestLayout()
        rows.forEach { it.layoutManager?.requestLayout() }
    }

    companion object {
        private const val SCROLL_OFFSET_KEY = "SCREENER_TABLE_SCROLL_OFFSET"
    }
}
