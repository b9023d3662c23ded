package filters

import android.app.Activity
import android.text.InputFilter
import utils.ValidatingInputFilter

/**
 * The input filter of a name typed into a one-line field (a watchlist's name): it takes printable
 * text only, so line breaks, tabs and other control characters are refused as they are typed or
 * pasted.
 */
object CellContext {

    @JvmStatic
    fun createFilter(activity: Activity): InputFilter = NameFilter()

    private class NameFilter : ValidatingInputFilter() {
        override fun isValid(text: String): Boolean = text.none { Character.isISOControl(it) }
    }
}
