/*
 * Renders the note column of the trades list. A trade row shows the trade's note, or else its
 * company name when that setting is on, as a subtitle. A row without trade data shows its message
 * across the full screen width instead. The same company-name setting also sets the column's line
 * limit.
 */
package atws.activity.trades;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.LineLimitProvider;
import atws.shared.ui.table.RowHolder;
import atws.shared.util.ScreenMetrics;

import rows.TableRow;

import common.StringUtils;

import tradedata.TradeData;

public class TradeNoteTable extends ColumnSpec implements LineLimitProvider {

    public TradeNoteTable(String[] availableTabTitles) {
        super(100, Gravity.CENTER_VERTICAL, 2131428473, availableTabTitles);
    }

    @Override
    public Integer[] getLineLimits() {
        // The limit is 14 lines while company names are shown and unlimited (Integer.MAX_VALUE)
        // otherwise.
        return PersistentSettings.instance.isCompanyNameShown() ? new Integer[]{14} : new Integer[]{Integer.MAX_VALUE};
    }

    @Override
    public RowHolder createViewHolder(View item) {
        return new TradeNoteViewHolder(item);
    }

    public static class TradeNoteViewHolder extends RowHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final View container;
        public final View rootView;

        /**
         * The field named container is a child view found by id, while the constructor's parameter
         * is the row root, which is kept as rootView.
         */
        public TradeNoteViewHolder(View container) {
            super(container);
            this.container = container.findViewById(2131428316);
            this.subtitleView = (TextView) container.findViewById(2131427356);
            this.titleView = (TextView) container.findViewById(2131430378);
            this.rootView = container;
        }

        @Override
        public void bind(TableRow row) {
            if (row instanceof TradesTableRow) {
                TradesTableRow tradeRow = (TradesTableRow) row;
                boolean showTradeData = tradeRow.hasTradeData();
                // Any row without trade data must be a NoDataRow, since it is cast without a
                // check.
                if (!showTradeData) {
                    TradesTableRow.NoDataRow dataResponse = (TradesTableRow.NoDataRow) tradeRow;
                    String tableCaption = dataResponse.getMessage();
                    titleView.setText(tableCaption);
                    // The message width is set to the full screen width so the text is not clipped
                    // to the column width.
                    titleView.getLayoutParams().width = ScreenMetrics.getScreenWidthOf(container.getContext());
                    subtitleView.setVisibility(View.GONE);
                    // The first message row (index 0) is centered and later message rows are
                    // start-aligned.
                    int gravityVertical = dataResponse.getRowIndex() == 0 ? Gravity.CENTER : Gravity.START;
                    titleView.setGravity(gravityVertical);
                } else {
                    TradeData item = tradeRow.getTradeData();
                    String subTitle = null;
                    if (item != null) {
                        subTitle = item.getNote();
                    }
                    // The company name is used only when the note is empty and the setting is on.
                    // If both are empty, the subtitle is hidden below.
                    if (StringUtils.isEmpty(subTitle) && PersistentSettings.instance.isCompanyNameShown()) {
                        subTitle = item.getCompanyName();
                    }
                    subtitleView.setVisibility(StringUtils.isNotEmpty(subTitle) ? View.VISIBLE : View.GONE);
                    subtitleView.setText(subTitle);
                }
                // The title is shown only for message rows and the container only for trade rows.
                // The root is enabled only for trade rows.
                titleView.setVisibility(showTradeData ? View.GONE : View.VISIBLE);
                container.setVisibility(showTradeData ? View.VISIBLE : View.GONE);
                rootView.setEnabled(showTradeData);
            }
        }
    }
}
