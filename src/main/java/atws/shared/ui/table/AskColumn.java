/*
 * Shows a record's ask price in a table column. The column object is also its own row factory.
 * createDefault builds the plain "q.ask" column, and createRpAsk builds the "rp.ask" variant,
 * which is highlighted and uses its own header and cell layouts. The holder made by createHolder
 * styles each cell through TableTextStyler and then runs the base binding. It masks a non-empty
 * ask as " - " for live contracts when the intent broker asks for masked quotes, and it colours
 * highlighted columns with the theme's highlighted-ask colour.
 */
package atws.shared.ui.table;

import android.view.View;

import atws.shared.util.BaseUIUtil;
import alignment.ColumnAlignment;
import app.contract.ConidExchange;
import control.ContractRecord;
import control.Record;
import app.ids.AttrIds;
import app.ids.IntegerIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import columns.ColumnIds;
import resources.ResourceStrings;
import rows.TableRow;
import app.navigation.ServiceLocator;
import common.StringUtils;

public class AskColumn extends TableColumn {

    /**
     * Set once by the constructor and read by the holder's getTextColor; only createRpAsk passes
     * true among the factories here.
     */
    public boolean highlighted = false;

    public AskColumn(int position) {
        this("q.ask", position);
    }

    public AskColumn(String id, int position) {
        this(id, position, false);
    }

    public AskColumn(String id, int position, boolean highlighted) {
        super(id, position, 5, ViewIds.columnHeaderText, new String[]{ResourceStrings.getString(StringIds.askHeader)});

        this.highlighted = highlighted;
    }

    public static boolean isHighlighted(AskColumn column) {
        return column.highlighted;
    }

    public static BaseTableRowFactory createDefault() {
        return BaseTableRowFactory.of(new AskColumn(DEFAULT_POSITION), ColumnAlignment.DEFAULT);
    }

    public static BaseTableRowFactory createRpAsk() {
        BaseTableRowFactory tableRowFactory = new AskColumn("rp.ask", ResourceStrings.getInteger(IntegerIds.rpAskPosition), true);
        tableRowFactory.setHeaderLayoutId(ViewIds.rpAskHeader);
        tableRowFactory.setCellLayoutId(LayoutIds.rpAskCell);
        tableRowFactory.setAlignment(ColumnAlignment.DEFAULT);
        return tableRowFactory;
    }

    @Override
    public Integer[] getColumnIds() {
        return new Integer[]{ColumnIds.ASK};
    }

    @Override
    public String getColumnValue(ContractRecord record) {
        return ((Record) record).getAsk();
    }

    @Override
    public ColumnViewHolder createHolder(View view) {
        final int width = getWidth();
        // A positive getWidth() value is used as the cell's text view id; zero or less falls back
        // to the ask text view.
        final int resourceId = width > 0 ? width : ViewIds.askText;

        return new TextColumnBase(view, resourceId, getTextStyleId()) {
            @Override
            public void bindCell(TableRow tableRow, int flags) {
                // The style is applied before super.bindCell here, while AvgPriceColumn and
                // HighColumn apply it after the base binding.
                TableTextStyler.apply(ColoredTextCell.asRowItem(tableRow), getTextView(), getStyleFor(tableRow));
                super.bindCell(tableRow, flags);
            }

            @Override
            public String formatValue(ContractRecord item) {
                String text = AskColumn.this.getColumnValue(item);
                // The content description always gets the raw ask, even when the displayed text is
                // masked below.
                BaseUIUtil.setContentDescriptionByMode(view, text, "ASK_COLUMN");

                final ConidExchange exchange = item.conidEx();

                // All four conditions must hold: non-empty text, masking requested for this view's
                // context, a non-null exchange, and that exchange reporting live; otherwise the
                // raw text, including an empty one, is returned.
                return StringUtils.isNotEmpty(text) && ServiceLocator.getIntentBroker().
                        shouldMaskLiveQuotes(view.getContext()) && exchange != null && exchange.isLive() ? " - " : text;
            }

            @Override
            public int getTextColor(TableRow tableRow) {
                if (AskColumn.isHighlighted(AskColumn.this)) {
                    return BaseUIUtil.getViewThemeColor(getTextView(), AttrIds.highlightedAskColor);
                } else {
                    return super.getTextColor(tableRow);
                }
            }
        };
    }
}
