package atws.activity.trades.unlimited

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import atws.app.R
import atws.activity.trades.unlimited.UnlimitedTradesSubscription.PendingMessage
import atws.activity.trades.unlimited.UnlimitedTradesSubscription.RequestState
import resources.ResourceStrings
import ws.services.AggTradeDataService.AggTrade

/**
 * The summary part of the unlimited trades page: the content once trades came, the empty state (no
 * trades in the dates, or none that pass the filters: then its action clears them), the notice of a
 * server message about the trades, and the error state with its retry and the way back to the
 * legacy trades page.
 */
class SummaryViewHolder(
    view: View,
    contentId: Int,
    emptyId: Int,
    attentionId: Int,
    errorId: Int,
    errorFirstLineId: Int,
    errorSecondLineId: Int,
    legacyId: Int
) {
    private val content: View? = view.findViewById(contentId)
    private val empty: View? = view.findViewById(emptyId)
    private val attention: View? = view.findViewById(attentionId)
    private val error: View? = view.findViewById(errorId)
    private val errorFirstLine: TextView? = view.findViewById(errorFirstLineId)
    private val errorSecondLine: TextView? = view.findViewById(errorSecondLineId)
    private val legacy: View? = view.findViewById(legacyId)

    private var filteredOut = false

    fun setOnRetryClick(action: () -> Unit) {
        error?.setOnClickListener { action() }
    }

    fun setOnRefreshClick(action: () -> Unit) {
        attention?.setOnClickListener { action() }
    }

    fun setOnLegacyClick(action: () -> Unit) {
        legacy?.setOnClickListener { action() }
    }

    /** The empty state's action: only when filters hide the trades. */
    fun setOnHeaderActionClick(action: () -> Unit) {
        empty?.setOnClickListener { if (filteredOut) action() }
    }

    fun bind(
        owner: LifecycleOwner,
        requestState: LiveData<RequestState>,
        searchEnabled: LiveData<Int>,
        trades: LiveData<List<AggTrade>>,
        pendingMessage: LiveData<PendingMessage?>,
        totalTradesCount: LiveData<Int>
    ) {
        val update = { _: Any? -> update(requestState.value, trades.value, totalTradesCount.value ?: 0, pendingMessage.value) }
        requestState.observe(owner, update)
        trades.observe(owner, update)
        totalTradesCount.observe(owner, update)
        searchEnabled.observe(owner, update)
        pendingMessage.observe(owner, update)
    }

    private fun update(state: RequestState?, trades: List<AggTrade>?, total: Int, message: PendingMessage?) {
        val succeeded = state == RequestState.SUCCEEDED
        val failed = state == RequestState.FAILED_BACKEND || state == RequestState.FAILED_SSO || state == RequestState.MIDNIGHT
        val hasTrades = trades?.isNotEmpty() == true
        filteredOut = succeeded && !hasTrades && total > 0
        content?.visibility = if (succeeded && hasTrades) View.VISIBLE else View.GONE
        empty?.visibility = if (succeeded && !hasTrades) View.VISIBLE else View.GONE
        (empty as? TextView)?.text = ResourceStrings.getString(if (filteredOut) R.string.TRADES_EMPTY_FILTERED else R.string.TRADES_EMPTY)
        attention?.visibility = if (message != null) View.VISIBLE else View.GONE
        error?.visibility = if (failed) View.VISIBLE else View.GONE
        legacy?.visibility = if (failed) View.VISIBLE else View.GONE
        if (failed) {
            errorFirstLine?.text = StatusViewHolder.textOf(state)
            errorSecondLine?.text = ResourceStrings.getString(R.string.TRADES_TAP_TO_RETRY)
        }
    }
}
