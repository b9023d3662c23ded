package app.selectcontract.ui

import common.StringUtils
import android.view.View
import atws.shared.ui.table.OrderEditFragmentHost
import control.Record
import rows.QuoteRowItem
import rows.TableRow

/**
 * Extension of the columns RowHolder that shows the quote's contract description in the detail view.
 */
class DescriptionRowHolder(rowView: View?) : OrderEditFragmentHost.RowHolder(rowView) {
    private var originalMaxLines: Int? = null

    /**
     * Kept as a no-op so detail text passed through this path never reaches the view; bindQuote
     * writes the detail view itself.
     */
    override fun setDetailText(text: CharSequence?) {}

    /**
     * No-op, so the base class cannot change the line count; only bindRow sets it, to 1 for
     * hidden rows and back to its earlier value for visible rows.
     */
    override fun setDetailLines(detailLines: Int) {}

    /**
     * Hidden rows are blanked rather than bound, so a recycled holder never shows the previous
     * row's text. INVISIBLE keeps the row's height.
     */
    override fun bindRow(row: TableRow) {
        if (row.isHidden()) {
            getDetailView().visibility = View.INVISIBLE
            if (originalMaxLines == null) originalMaxLines = getDetailView().maxLines
            getDetailView().setMaxLines(1)
            getDetailView().text = ""
        } else {
            originalMaxLines?.let { getDetailView().setMaxLines(it) }
            super.bindRow(row)
        }
    }

    /**
     * The description takes precedence over the fallback description. If both are empty, or the
     * contract is not a Record, the view is set to GONE and leaves no blank space.
     */
    override fun bindQuote(quotesRow: QuoteRowItem) {
        val detailView = getDetailView()
        val currentContract = quotesRow.getContractRecord()
        var description: String? = null

        if (currentContract is Record) {
            if (StringUtils.isNotEmpty(currentContract.getDescription())) {
                description = currentContract.getDescription()
            } else if (StringUtils.isNotEmpty(currentContract.getFallbackDescription())) {
                description = currentContract.getFallbackDescription()
            }
        }

        if (StringUtils.isNotEmpty(description)) {
            detailView.visibility = View.VISIBLE
            // Forced left-to-right so the description keeps its character order in right-to-left
            // locales, while staying aligned to the view's start.
            detailView.textDirection = View.TEXT_DIRECTION_LTR
            detailView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            detailView.text = description
        } else {
            detailView.text = ""
            getDetailView().visibility = View.GONE
        }
    }

}
