package atws.shared.ui.recyclertable.celladapter

/** One column of a recycler table: its id, what kind of cells it holds and its width in pixels. */
interface IColumnData {
    fun id(): String

    fun type(): Type

    fun width(): Int

    enum class Type {
        /** An empty margin column. */
        PLACEHOLDER,
        /** The row's rank (1 for the first row). */
        RANK,
        /** A market data column of a web column descriptor. */
        DYNAMIC
    }

    companion object {
        /** Pixels of a width given in dp on this screen. */
        fun dpToPx(dp: Int): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
