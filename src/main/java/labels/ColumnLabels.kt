package labels

import columnheaders.SymbolColumnHeader

/** The header texts of the table columns, one place for all columns that name them. */
class ColumnLabels {
    fun symbolHeader(): String = SymbolColumnHeader.title()

    companion object {
        @JvmField
        val instance = ColumnLabels()
    }
}
