/*
 * Defines the last-price column of the option chain: the first line shows the last price in the
 * primary colour and the second shows the change, coloured by BaseUIUtil.getChangeColor from the
 * change direction and change text. It subscribes the last price and change fields, and create
 * builds it with the shared layout id and header layout.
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

import columns.ColumnIds;

public class LastColumn extends BaseOptionColumn {
    public static final int layoutId = ResourceStrings.getInteger(2131493153);

    public LastColumn(int layoutId) {
        super("oc.l", layoutId, Gravity.END, 0, ResourceStrings.getString(2132084733));
    }

    public static BaseTableRowFactory create() {
        BaseTableRowFactory column = new LastColumn(layoutId);
        column.setHeaderLayout(2131625072);
        return column;
    }

    @Override
    public Integer[] getColumnFields() {
        return new Integer[]{ColumnIds.LAST_PRICE, ColumnIds.CHANGE};
    }

    @Override
    public ColumnViewHolder createViewHolder(View convertView, boolean isCall, ThemeAttrResolver theme) {
        return new ValueCellHolder(convertView, isCall, theme) {
            @Override
            public void bindRow(OptionChainRow row, int primaryColor, int secondaryColor) {
                // The direction string is used only to choose the colour and is never shown; a
                // null change is displayed through notNull, while the raw value still goes to
                // getChangeColor.
                String secondLineText = row.getChangeDirection(isCall);
                String thirdLineText = row.getChange(isCall);
                String firstLineText = StringUtils.notNull(row.getLast(isCall));
                BaseUIUtil.setAutomationId(convertView, firstLineText, "OPTION_CHAIN_LAST_COLUMN");
                primaryText.setTextColor(primaryColor);
                primaryText.setText(firstLineText);
                secondaryText.setText(StringUtils.notNull(thirdLineText));
                secondaryText.setTextColor(BaseUIUtil.getChangeColor(secondLineText, thirdLineText, context));
                IntentFactory.bindCellActions(row, isCall, convertView, theme);
            }
        };
    }
}
