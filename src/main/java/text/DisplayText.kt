package text

import android.content.Context
import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * A text that a list shows as it comes from the server: plain words or simple HTML with links
 * (a link text view follows them). Two texts are equal when their text is.
 */
data class DisplayText(val text: String?) {

    /** The text with its markup applied; empty for a null text. */
    fun toSpannable(context: Context): Spanned =
        HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
