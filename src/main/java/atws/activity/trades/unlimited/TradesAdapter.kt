package atws.activity.trades.unlimited

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import atws.app.R
import utils.NumberUtils
import utils.PrivacyModeObserver
import utils.TextFormatter
import ws.services.AggTradeDataService.AggTrade
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The rows of the unlimited trades page: day and account headers, one row a trade (symbol, what was
 * traded, when, its realized P&L, hidden in privacy mode) and a closing line. A tap on a trade goes
 * to the subscription.
 */
class TradesAdapter(
    private val subscription: TradesSubscription,
    recyclerView: RecyclerView,
    lifecycle: Lifecycle
) : ListAdapter<IUnlimitedTradeItem, TradesAdapter.RowHolder>(DIFF) {

    /** What the rows need from the page's data. */
    interface TradesSubscription {
        fun onTradeClick(trade: AggTrade)

        /** The currency the P&L is given in. */
        fun getBaseCurrency(): String?
    }

    class TradeItem(val trade: AggTrade) : IUnlimitedTradeItem {
        override fun getId(): String = trade.getAggTradeId() ?: trade.getTradeId() ?: trade.toString()
        override fun getItemType() = IUnlimitedTradeItem.ItemType.TRADE
    }

    class DateHeaderItem(val date: Date) : IUnlimitedTradeItem {
        override fun getId(): String = "date:" + dayOf(date)
        override fun getItemType() = IUnlimitedTradeItem.ItemType.DATE_HEADER

        companion object {
            /** The day of a moment, as the headers tell days apart. */
            fun dayOf(date: Date): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(date)
        }
    }

    class AccountHeaderItem(val account: String) : IUnlimitedTradeItem {
        override fun getId(): String = "account:$account"
        override fun getItemType() = IUnlimitedTradeItem.ItemType.ACCOUNT_HEADER
    }

    class FooterItem(val text: String) : IUnlimitedTradeItem {
        override fun getId(): String = "footer"
        override fun getItemType() = IUnlimitedTradeItem.ItemType.FOOTER
    }

    private var privacyMode = false

    init {
        lifecycle.addObserver(PrivacyModeObserver { isPrivate ->
            if (privacyMode != isPrivate) {
                privacyMode = isPrivate
                notifyDataSetChanged()
            }
        })
        recyclerView.layoutManager ?: run {
            recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(recyclerView.context)
        }
    }

    fun submitAggTradeList(items: List<IUnlimitedTradeItem>?) {
        submitList(items)
    }

    override fun getItemViewType(position: Int): Int = getItem(position).getItemType().id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val context = parent.context
        val padding = context.resources.getDimensionPixelSize(R.dimen.trades_sheet_row_padding)
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        val title = TextView(context)
        val line = TextView(context)
        val pnl = TextView(context).apply { gravity = Gravity.END }
        row.addView(title)
        row.addView(line)
        row.addView(pnl)
        return RowHolder(row, title, line, pnl)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.itemView.setOnClickListener(null)
        holder.line.visibility = View.GONE
        holder.pnl.visibility = View.GONE
        when (val item = getItem(position)) {
            is DateHeaderItem -> holder.title.text = DateFormat.getDateInstance().format(item.date)
            is AccountHeaderItem -> holder.title.text = item.account
            is FooterItem -> holder.title.text = item.text
            is TradeItem -> bindTrade(holder, item.trade)
        }
    }

    private fun bindTrade(holder: RowHolder, trade: AggTrade) {
        holder.title.text = trade.getSymbol()
        holder.line.visibility = View.VISIBLE
        val info = trade.getInfo() ?: (trade.getSide().displayName() + " " + NumberUtils.formatNumber(trade.getQuantity()) + " @ " + trade.getPrice())
        holder.line.text = info + "  " + DateFormat.getTimeInstance(DateFormat.SHORT).format(trade.getTime())
        val pnl = trade.realizedPnl()
        if (pnl != 0.0 && !pnl.isNaN()) {
            holder.pnl.visibility = View.VISIBLE
            holder.pnl.text = if (privacyMode) PRIVATE_TEXT
            else TextFormatter.formatWithCurrency(subscription.getBaseCurrency(), String.format(Locale.US, "%.2f", pnl), true)
        }
        holder.itemView.setOnClickListener { subscription.onTradeClick(trade) }
    }

    class RowHolder(view: View, val title: TextView, val line: TextView, val pnl: TextView) : RecyclerView.ViewHolder(view)

    companion object {
        const val PRIVATE_TEXT = "****"

        val DIFF = object : DiffUtil.ItemCallback<IUnlimitedTradeItem>() {
            override fun areItemsTheSame(oldItem: IUnlimitedTradeItem, newItem: IUnlimitedTradeItem) = oldItem.getId() == newItem.getId()
            override fun areContentsTheSame(oldItem: IUnlimitedTradeItem, newItem: IUnlimitedTradeItem) =
                oldItem.getId() == newItem.getId() && (oldItem !is TradeItem || oldItem.trade.toString() == (newItem as TradeItem).trade.toString())
        }
    }
}
