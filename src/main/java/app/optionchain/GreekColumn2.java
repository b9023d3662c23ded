/*
 * Provides option chain columns that each show one greek, delta, theta, gamma or vega, chosen by a
 * GreekColumnType. The abstract base builds a one-line view holder that shows whatever
 * getGreekValue returns for the row and side. Each nested subclass supplies its key, title,
 * subscribed field and the OptionChainRow getter it reads. Construction always calls initColumn,
 * so subclasses need not.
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
import atws.shared.ui.table.GreekColumn;
import atws.shared.util.BaseUIUtil;

import columns.ColumnIds;

public abstract class GreekColumn2 extends BaseOptionColumn {
    public static final int layoutId = ResourceStrings.getInteger(2131493153);

    /**
     * initColumn runs after the base constructor has taken the values passed here, so it sees
     * them.
     */
    public GreekColumn2(String key, int width, int gravity, int flags, String... titles) {
        super(key, width, gravity, flags, titles);
        initColumn();
    }

    /**
     * Requires one of the four types createForType handles: for any other it gets null back and
     * setHeaderLayout throws NullPointerException.
     */
    public static BaseTableRowFactory create(GreekColumn.GreekColumnType greekColumnType) {
        BaseTableRowFactory column = createForType(greekColumnType, layoutId);
        column.setHeaderLayout(2131625072);
        return column;
    }

    /**
     * Maps the type to its subclass and wraps it with BaseTableRowFactory.wrap; a type with no
     * case leaves the result null, and a null type makes the switch itself throw
     * NullPointerException.
     */
    public static BaseTableRowFactory createForType(GreekColumn.GreekColumnType greekColumnType, int layoutId) {
        BaseTableRowFactory column = null;
        switch (greekColumnType) {
            case DELTA:
                column = BaseTableRowFactory.wrap(new GreekColumn2.DeltaColumn(layoutId));
                break;
            case THETA:
                column = BaseTableRowFactory.wrap(new GreekColumn2.ThetaColumn(layoutId));
                break;
            case GAMMA:
                column = BaseTableRowFactory.wrap(new GreekColumn2.GammaColumn(layoutId));
                break;
            case VEGA:
                column = BaseTableRowFactory.wrap(new GreekColumn2.VegaColumn(layoutId));
                break;
        }
        return column;
    }

    @Override
    public ColumnViewHolder createViewHolder(View view, boolean isCall, ThemeAttrResolver theme) {
        return new ValueCellHolder(view, isCall, theme) {
            @Override
            public void bindRow(OptionChainRow row, int primaryColor, int secondaryColor) {
                // Only the first line is filled; notNull keeps a missing greek from reaching
                // setText, and the same text is used as the automation id.
                String value = StringUtils.notNull(GreekColumn2.this.getGreekValue(row, isCall));
                BaseUIUtil.setAutomationId(view, value, "OPTION_CHAIN_GREEK_COLUMN");
                primaryText.setText(value);
                primaryText.setTextColor(primaryColor);
                IntentFactory.bindCellActions(row, isCall, view, theme);
            }
        };
    }

    /**
     * Returns this column's greek for the call side when isCall is true, otherwise for the put
     * side; the holder passes it through notNull, so null is allowed.
     */
    public abstract String getGreekValue(OptionChainRow row, boolean isCall);

    /**
     * Each nested column passes the layout id as its width argument, with end gravity and no
     * flags.
     */
    public static class DeltaColumn extends GreekColumn2 {
        public DeltaColumn(int layoutId) {
            super("oc.delta", layoutId, Gravity.END, 0, ResourceStrings.getString(2132083482));
        }

        @Override
        public Integer[] getColumnFields() {
            return new Integer[]{ColumnIds.DELTA};
        }

        @Override
        public String getGreekValue(OptionChainRow row, boolean isCall) {
            return row.getDelta(isCall);
        }
    }

    public static class GammaColumn extends GreekColumn2 {
        public GammaColumn(int layoutId) {
            super("oc.gamma", layoutId, Gravity.END, 0, ResourceStrings.getString(2132083867));
        }

        @Override
        public Integer[] getColumnFields() {
            return new Integer[]{ColumnIds.GAMMA};
        }

        @Override
        public String getGreekValue(OptionChainRow row, boolean isCall) {
            return row.getGamma(isCall);
        }
    }

    public static class ThetaColumn extends GreekColumn2 {
        public ThetaColumn(int layoutId) {
            super("oc.theta", layoutId, Gravity.END, 0, ResourceStrings.getString(2132086023));
        }

        @Override
        public Integer[] getColumnFields() {
            return new Integer[]{ColumnIds.THETA};
        }

        @Override
        public String getGreekValue(OptionChainRow row, boolean isCall) {
            return row.getTheta(isCall);
        }
    }

    public static class VegaColumn extends GreekColumn2 {
        public VegaColumn(int layoutId) {
            super("oc.vega", layoutId, Gravity.END, 0, ResourceStrings.getString(2132086268));
        }

        @Override
        public Integer[] getColumnFields() {
            return new Integer[]{ColumnIds.VEGA};
        }

        @Override
        public String getGreekValue(OptionChainRow row, boolean isCall) {
            return row.getVega(isCall);
        }
    }
}
