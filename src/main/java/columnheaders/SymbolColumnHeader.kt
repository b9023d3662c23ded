package columnheaders

import atws.app.R
import resources.ResourceStrings

/**
 * The header of a symbol column.
 */
class SymbolColumnHeader {
    companion object {
        fun title(): String = ResourceStrings.getString(R.string.SYMBOL)
    }
}
