package atws.activity.trades.sortselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import control.OrderSide
import resources.ResourceStrings
import trades.TradeSortMethod
import ws.services.AggTradeDataService.AggTrade

/**
 * The trades page's sort sheet: the orders the trades list can take (TradeSortMethod); the picked
 * one goes to the callback.
 */
class SortSelectBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /** A sort of the trades list, its title and its comparator. */
    enum class SortType(val method: TradeSortMethod, private val titleRes: Int, private val comparator: Comparator<AggTrade>) {
        DATE(TradeSortMethod.DATE, R.string.ORDERS_SORT_MOST_RECENT, compareByDescending { it.getTime() }),
        SYMBOL(TradeSortMethod.ALPHABETICAL_SYMBOL, R.string.ORDERS_SORT_SYMBOL_A_Z, compareBy(nullsLast()) { it.getSymbol() }),
        SYMBOL_REVERSED(TradeSortMethod.ALPHABETICAL_SYMBOL_REVERSED, R.string.ORDERS_SORT_SYMBOL_Z_A, compareByDescending(nullsFirst()) { it.getSymbol() }),
        BUYS_AND_SELLS(TradeSortMethod.BUYS_AND_SELLS, R.string.ORDERS_SORT_BUYS_SELLS, compareBy { if (it.getSide() == OrderSide.BUY) 0 else 1 }),
        SELLS_AND_BUYS(TradeSortMethod.SELLS_AND_BUYS, R.string.ORDERS_SORT_SELLS_BUYS, compareBy { if (it.getSide() == OrderSide.SELL) 0 else 1 });

        val title: String
            get() = ResourceStrings.getString(titleRes)

        /** The trades in this order; trades equal by it stay newest first. */
        fun sort(trades: List<AggTrade>): List<AggTrade> =
            trades.sortedWith(comparator.thenByDescending { it.getTime() })

        companion object {
            fun fromMethod(method: TradeSortMethod): SortType = values().first { it.method == method }
        }
    }

    private var current: SortType? = null
    private var callback: ((SortType) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val padding = resources.getDimensionPixelSize(R.dimen.trades_sheet_row_padding)
        for (type in SortType.values()) {
            list.addView(TextView(inflater.context).apply {
                text = type.title
                setPadding(padding, padding, padding, padding)
                isSelected = type == current
                setOnClickListener {
                    callback?.invoke(type)
                    dismiss()
                }
            })
        }
        return list
    }

    companion object {
        const val TAG = "SORT_SELECT_BOTTOM_SHEET_DIALOG_FRAGMENT"

        fun show(fragmentManager: FragmentManager, current: SortType?, callback: (SortType) -> Unit): SortSelectBottomSheetDialogFragment {
            val dialog = SortSelectBottomSheetDialogFragment()
            dialog.current = current
            dialog.callback = callback
            dialog.show(fragmentManager, TAG)
            return dialog
        }
    }
}
