/*
 * Defines the ask column of the option chain table: each cell shows the ask size on its first line
 * and the formatted ask price on its second, for the call or put side chosen when the holder is
 * made. Both lines switch to the holder's pressedColorAttr when that side's quote has side BUY;
 * otherwise they use the row's primary and secondary colours.
 */
package app.optionchain;

import chain.IntentFactory;
import chain.ThemeAttrResolver;

import resources.ResourceStrings;

import common.StringUtils;

import android.view.Gravity;
import android.view.View;

import atws.shared.activity.combo.OptionChainRow;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.BaseUIUtil;

import control.OrderSide;

import columns.ColumnIds;

public class AskColumn extends BaseOptionColumn {
    public static final int layoutId = ResourceStrings.getInteger(2131493153);

    public AskColumn(int layoutId) {
        super("oc.a", layoutId, Gravity.END, 0, ResourceStrings.getString(2132082921));
        initColumn();
    }

    /**
     * Builds the column with the shared static layout id and attaches its header layout, which the
     * constructor alone does not set.
     */
    public static BaseTableRowFactory create() {
        BaseTableRowFactory column = new AskColumn(layoutId);
        column.setHeaderLayout(2131625072);
        return column;
    }

    @Override
    public Integer[] getColumnFields() {
        return new Integer[]{ColumnIds.ASK_SIZE, ColumnIds.ASK_PRICE};
    }

    @Override
    public ColumnViewHolder createViewHolder(View convertView, boolean isCall, ThemeAttrResolver theme) {
        return new ValueCellHolder(convertView, isCall, theme) {
            @Override
            public void bindRow(OptionChainRow row, int primaryColor, int secondaryColor) {
                boolean highlighted = row.getQuote(isCall).getSide() == OrderSide.BUY;
                int askColor = highlighted ? pressedColorAttr : primaryColor;
                // notNull keeps a missing size from reaching setText, while the price goes through
                // formatValue and is reused as the automation id.
                primaryText.setText(StringUtils.notNull(row.getAskSize(isCall)));
                primaryText.setTextColor(askColor);

                String value = formatValue(row.getAskPrice(isCall));
                BaseUIUtil.setAutomationId(convertView, value, "OPTION_CHAIN_ASK_COLUMN");
                secondaryText.setText(value);
                secondaryText.setTextColor(highlighted ? pressedColorAttr : secondaryColor);
                IntentFactory.bindCellActions(row, isCall, convertView, theme);
            }
        };
    }
}
