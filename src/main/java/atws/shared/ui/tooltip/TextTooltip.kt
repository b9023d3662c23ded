package atws.shared.ui.tooltip

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A tooltip of a title and a text; with dontShowAgain a link lets the user turn it off.
 */
open class TextTooltip(
    context: Context,
    val title: CharSequence?,
    text: CharSequence?,
    gravity: Int,
    val highlightMode: HighlightMode,
    type: TooltipType?,
    val showDontShowAgain: Boolean
) : Tooltip(context, 0, null, 0, text, true, null, false, null, gravity, type, null) {

    /** How the anchor stands out while the tooltip shows. */
    enum class HighlightMode { NONE, RECTANGULAR, CIRCULAR }

    override fun createView(context: Context, i: Int): View {
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(pad, pad, pad, pad)
        layout.setBackgroundColor(Color.DKGRAY)
        if (!title.isNullOrEmpty()) {
            layout.addView(TextView(context).apply {
                this.text = title
                setTextColor(Color.WHITE)
                setTypeface(typeface, android.graphics.Typeface.BOLD)
            })
        }
        layout.addView(TextView(context).apply {
            this.text = this@TextTooltip.text
            setTextColor(Color.WHITE)
        })
        if (showDontShowAgain) {
            layout.addView(TextView(context).apply {
                setText(atws.app.R.string.DONT_SHOW_AGAIN)
                setTextColor(Color.LTGRAY)
                gravity = Gravity.END
                setOnClickListener { dontShowAgain() }
            })
        }
        return layout
    }
}
