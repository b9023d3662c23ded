package app.trades.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import app.format.QuoteFormatter;
import atws.activity.trades.TradesTableRow;
import atws.app.R;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import control.OrderSide;
import rows.TableRow;
import tradedata.TradeData;
import ws.services.AggTradeDataService;

/**
 * The Impact trades table's row part under the symbol (IMPACT_TRADES layout): a trade told in two
 * lines, what was traded ("Buy 10 @ 12.5") and when. The same two lines title a trade's details
 * screen, for a trade and for an aggregated trade.
 */
public class TradeRowRenderer extends BaseTableRowFactory {

    public TradeRowRenderer() {
        super("t.row", 100, Gravity.START, R.id.title, new String[]{""});
    }

    /** The trade's lines: side, quantity and price; then its time (of today: the time alone). */
    public static void bindTradeDetails(TradeData trade, TextView titleView, TextView subtitleView) {
        if (trade == null) {
            setText(titleView, null);
            setText(subtitleView, null);
            return;
        }
        String side = OrderSide.fromCode(trade.getSide()).displayName();
        setText(titleView, side + " " + nonNull(trade.getQuantity()) + " @ " + QuoteFormatter.formatPrice(trade.getPrice()));
        setText(subtitleView, QuoteFormatter.formatDateText(trade, Calendar.getInstance()));
    }

    /** An aggregated trade's lines: its info line as the server words it (else side, quantity and price); then its time. */
    public static void bindAggregateTrade(AggTradeDataService.AggTrade trade, TextView titleView, TextView subtitleView) {
        if (trade == null) {
            setText(titleView, null);
            setText(subtitleView, null);
            return;
        }
        String info = trade.getInfo();
        if (info == null || info.isEmpty()) {
            info = trade.getSide().displayName() + " " + QuoteFormatter.formatPrice(trade.getQuantity()) + " @ " + QuoteFormatter.formatPrice(trade.getPrice());
        }
        setText(titleView, info);
        setText(subtitleView, java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(trade.getTime()));
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    @Override
    public ColumnViewHolder createViewHolder(View view) {
        return new RowHolder(view);
    }

    /** Binds a trades table row's trade into the cell's title and subtitle. */
    public static class RowHolder extends ColumnViewHolder {
        private final TextView m_title;
        private final TextView m_subtitle;

        public RowHolder(View view) {
            super(view);
            m_title = view.findViewById(R.id.title);
            m_subtitle = view.findViewById(R.id.subtitle);
        }

        @Override
        public void bindRow(TableRow row) {
            bindTradeDetails(row instanceof TradesTableRow ? ((TradesTableRow) row).getTradeData() : null, m_title, m_subtitle);
        }
    }
}
