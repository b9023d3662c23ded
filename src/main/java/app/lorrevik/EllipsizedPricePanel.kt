/*
 * Keeps a field's text within a maximum pixel width read from a dimension resource, cutting it at
 * the end with an ellipsis before handing it to the base FieldHost. A zero dimension turns
 * truncation off.
 */
package app.lorrevik

import atws.app.R
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import atws.shared.ui.FieldHost
import control.Record
import resources.ResourceStrings

class EllipsizedPricePanel(
    pricePanel: View,
    record: Record
) : FieldHost(pricePanel, record, false) {
    /** Ellipsizes the text at its end when a maximum width is configured. */
    override fun setFieldText(textView: TextView, charSequence: CharSequence) {
        var text = charSequence
        val fMaxWidth = ResourceStrings.getDimension(R.dimen.COMBO_VALUE_FLOATING_CELL_MAX_WIDTH)
        // Truncation is measured with the target view's own paint, so its font size decides where
        // the cut falls.
        if (fMaxWidth != 0) {
            text =
                TextUtils.ellipsize(charSequence, textView.paint, fMaxWidth.toFloat(), TextUtils.TruncateAt.END)
        }
        super.setFieldText(textView, text)
    }
}
