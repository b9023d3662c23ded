package atws.activity.trades.unlimited

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import atws.activity.trades.sortselect.SortSelectBottomSheetDialogFragment.SortType
import ws.services.AggTradeDataService.AggTrade

/**
 * The sort control of the unlimited trades page: shows the current sort and opens the sort sheet;
 * shown while there are trades to sort.
 */
class SortViewHolder(view: View, iconId: Int, wrapperId: Int) {
    private val icon: View? = view.findViewById(iconId)
    private val wrapper: View? = view.findViewById(wrapperId)

    fun setOnSortClick(action: () -> Unit) {
        (wrapper ?: icon)?.setOnClickListener { action() }
    }

    fun bind(owner: LifecycleOwner, sortType: LiveData<SortType>, trades: LiveData<List<AggTrade>>) {
        sortType.observe(owner) { type ->
            (wrapper as? TextView)?.text = type?.title
            icon?.contentDescription = type?.title
        }
        trades.observe(owner) { list ->
            wrapper?.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
