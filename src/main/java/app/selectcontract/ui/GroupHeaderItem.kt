package app.selectcontract.ui

import app.options.tree.EmptyItem

/**
 * The type-ahead list's first row (a type 5 row, as EmptyItem): the symbol column's title, with a
 * separator under it when the list shows all options.
 */
class GroupHeaderItem(private val showSeparator: Boolean) : EmptyItem() {
    fun showSeparator(): Boolean = showSeparator
}
