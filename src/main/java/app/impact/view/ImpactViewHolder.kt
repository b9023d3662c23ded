/*
 * Binds an order-preview impact response into a row view. It switches between a placeholder, a
 * content group and a message view, sets a status text, and tells tableChangeListener whether the
 * table should show. bindResponse reveals the content and passes true only when error() is null.
 * bindComments and showMessage show a message with an error status and always pass false.
 */
package app.impact.view

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import preview.OrderPreviewResult
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import atws.impact.converter.ImpactConverterFragment
import java.text.NumberFormat
import utils.Logger

class ImpactViewHolder(view: View, val tableChangeListener: (Boolean) -> Unit) : BaseViewHolder(view) {

    /**
     * Seeds new and newDifference with "0" so they show a value before any response is bound.
     */
    init {
        new.setText("0")
        newDifference.setText("0")
    }

    override fun bindComments(response: OrderPreviewResult.ImpactResponse?) {
        // A null response, or one with no comments, falls through to showMessage(""), which
        // displays the UNKNOWN string.
        if (response != null && Logger.isNotEmpty(response.comments())) {
            showMessage(response.comments().first())
        } else {
            showMessage("")
        }
    }

    override fun bindResponse(impactResponse: OrderPreviewResult.ImpactResponse) {
        placeholderView.visibility = View.GONE
        contentGroup.visibility = View.VISIBLE
        statusText.setText(R.string.IN_PROGRESS)
        tableChangeListener.invoke(impactResponse.error() == null)
    }

    fun showMessage(s: String) {
        val message: String = if (StringUtils.isEmpty(s)) {
            ResourceStrings.getString(R.string.UNKNOWN)
        } else {
            s
        }
        placeholderView.visibility = View.GONE
        statusText.setText(R.string.ERROR_INSTRUMENT_SELECT)
        tableChangeListener.invoke(false)
        messageView.visibility = View.VISIBLE
        messageView.setText(message)
    }

    override fun currencyFormatter2(): NumberFormat = ImpactConverterFragment.currencyFormatter()

    val placeholderView: View = view.findViewById(R.id.placeholder)

    val contentGroup: Group = view.findViewById(R.id.content) as Group
    val statusText: TextView = view.findViewById(R.id.progress_text) as TextView

    val messageView: TextView = view.findViewById(R.id.message)
}
