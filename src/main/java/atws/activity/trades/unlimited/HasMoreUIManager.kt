package atws.activity.trades.unlimited

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import atws.activity.trades.filtertrades.FilterTradesViewModel.TradeFilter
import atws.activity.trades.unlimited.UnlimitedTradesSubscription.PendingMessage
import atws.app.R
import resources.ResourceStrings

/**
 * The line under the trades that tells there are more trades in the dates than came (the server's
 * limit was reached: a shorter time frame shows them), and, when the server left a message about
 * the trades, the way to it.
 */
class HasMoreUIManager(
    view: View,
    timeframeId: Int,
    errorId: Int,
    retryId: Int,
    private val onMessage: () -> Unit,
    private val showWhenFiltered: Boolean
) {
    private val timeframe: View? = view.findViewById(timeframeId)
    private val error: View? = view.findViewById(errorId)
    private val retry: View? = view.findViewById(retryId)

    init {
        retry?.setOnClickListener { onMessage() }
    }

    fun setOnHasMoreClick(action: (View) -> Unit) {
        timeframe?.setOnClickListener(action)
    }

    fun bind(
        owner: LifecycleOwner,
        hasMore: LiveData<Boolean>,
        maxResultsReached: LiveData<Boolean>,
        filterSet: LiveData<Set<TradeFilter>>,
        pendingMessage: LiveData<PendingMessage?>
    ) {
        val update = { _: Any? ->
            val more = hasMore.value == true || maxResultsReached.value == true
            val filtered = filterSet.value?.isNotEmpty() == true
            timeframe?.visibility = if (more && (showWhenFiltered || !filtered)) View.VISIBLE else View.GONE
            (timeframe as? TextView)?.text = ResourceStrings.getString(R.string.TRADES_MORE_RESULTS)
            val message = pendingMessage.value != null
            error?.visibility = if (message) View.VISIBLE else View.GONE
            retry?.visibility = if (message) View.VISIBLE else View.GONE
        }
        hasMore.observe(owner, update)
        maxResultsReached.observe(owner, update)
        filterSet.observe(owner, update)
        pendingMessage.observe(owner, update)
    }
}
