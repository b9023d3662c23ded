/*
 * Defines the bid column of the option chain table, mirroring the ask column: the first line shows
 * the bid size and the second the formatted bid price for the call or put side. Both lines take
 * the holder's fontAttr colour when that side's quote has side SELL, otherwise the row's primary
 * and secondary colours. Toggling a cell here also drives row selection in the table that owns the
 * list.
 */
package app.optionchain;

import chain.IntentFactory;
import chain.ThemeAttrResolver;

import resources.ResourceStrings;

import common.StringUtils;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import atws.shared.activity.combo.OptionChainRow;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.BaseUIUtil;

import control.OrderSide;

import columns.ColumnIds;

public class BidColumn extends BaseOptionColumn {
    public static final int layoutId = ResourceStrings.getInteger(2131493153);

    public BidColumn(int layoutId) {
        super("oc.b", layoutId, Gravity.END, 0, ResourceStrings.getString(2132083029));
        initColumn();
    }

    /**
     * Creates the column with the shared layout id and sets its header layout, which the
     * constructor alone does not do.
     */
    public static BaseTableRowFactory create() {
        BaseTableRowFactory column = new BidColumn(layoutId);
        column.setHeaderLayout(2131625072);
        return column;
    }

    @Override
    public Integer[] getColumnFields() {
        return new Integer[]{ColumnIds.BID_SIZE, ColumnIds.BID_PRICE};
    }

    @Override
    public ColumnViewHolder createViewHolder(View convertView, boolean isCall, ThemeAttrResolver theme) {
        return new ValueCellHolder(convertView, isCall, theme) {
            // Passes the toggled position and pin state to the owning table's applyRowSelection,
            // with true as the third argument; the list's adapter must be an
            // OptionChainTableAdapter.PanelAdapter or the cast throws ClassCastException.
            @Override
            public void toggleCell(ListView listView, int position, boolean isPinned) {
                ((OptionChainTableAdapter.PanelAdapter) listView.getAdapter()).getOwner().applyRowSelection(position, isPinned, true);
            }

            @Override
            public void bindRow(OptionChainRow row, int primaryColor, int secondaryColor) {
                boolean highlighted = row.getQuote(isCall).getSide() == OrderSide.SELL;
                int secondColColor = highlighted ? fontAttr : primaryColor;
                primaryText.setText(StringUtils.notNull(row.getBidSize(isCall)));
                primaryText.setTextColor(secondColColor);

                String value = formatValue(row.getBidPrice(isCall));
                BaseUIUtil.setAutomationId(convertView, value, "OPTION_CHAIN_BID_COLUMN");
                secondaryText.setText(value);
                secondaryText.setTextColor(highlighted ? fontAttr : secondaryColor);
                IntentFactory.bindCellActions(row, isCall, convertView, theme);
            }
        };
    }
}
