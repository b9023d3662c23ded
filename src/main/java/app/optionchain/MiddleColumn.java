/*
 * Defines the centre strike column shared by the call and put halves of the chain: each cell shows
 * the row's strike and tints its background from the sides flagged on the call quote and the put
 * quote. Unlike the priced columns, it extends TableColumn directly, has an empty title and center
 * gravity, and creates its holder without a call or put choice.
 */
package app.optionchain;

import chain.ThemeAttrResolver;

import resources.ResourceStrings;

import android.view.Gravity;
import android.view.View;

import atws.shared.activity.combo.OptionChainRow;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.TableColumn;
import atws.shared.util.BaseUIUtil;

import control.OrderSide;

import columns.ColumnIds;

import quotes.OptionQuote;

public class MiddleColumn extends TableColumn {
    public static final int layoutId = ResourceStrings.getInteger(2131493158);

    public MiddleColumn(int layoutId) {
        super("oc.s", layoutId, Gravity.CENTER, 0, new String[]{""});
    }

    public static BaseTableRowFactory create() {
        BaseTableRowFactory column = new MiddleColumn(layoutId);
        column.setHeaderLayout(2131625069);
        return column;
    }

    @Override
    public Integer[] getColumnFields() {
        return new Integer[]{ColumnIds.LAST_PRICE};
    }

    /** A cell of two lines (ValueCellHolder's), the strike on the first. */
    @Override
    public int getCellLayout() {
        return atws.app.R.layout.option_chain_cell;
    }

    /**
     * The three tints are resolved once per holder from the theme and reused on every bind;
     * through createHolder the resolver returns 0 for every attribute, so all three are 0.
     */
    public ColumnViewHolder createViewHolder(View view, ThemeAttrResolver theme) {
        int buyColor = theme.resolve(2130968801);
        int sellColor = theme.resolve(2130969099);
        int bothColor = theme.resolve(2130968803);
        return new ValueCellHolder(view, false, theme, false) {
            @Override
            public void bindRow(OptionChainRow row, int primaryColor, int secondaryColor) {
                String strikePrice = row.getStrike();
                primaryText.setText(strikePrice);
                BaseUIUtil.setAutomationId(view, strikePrice, "OPTION_CHAIN_MIDDLE_COLUMN");
                // The background is set on every bind, including the transparent default, so a
                // recycled view does not keep an earlier row's tint.
                applyBackground(row, view);
            }

            // Tints the strike cell by which sides of the call and put are highlighted.
            public final void applyBackground(OptionChainRow row, View view) {
                OptionQuote mc = row.getQuote(true);
                OptionQuote pc = row.getQuote(false);
                int mbid = sideFlag(mc.getSide());
                int pbid = sideFlag(pc.getSide());
                // Each flag takes its own bit, so the OR tells the cases apart: a BUY call (1)
                // with a SELL put (2) gives 3 and the both colour, BUY on both gives 1, and no
                // side on either gives 0 and transparent.
                int c = mbid | pbid;
                int color;
                switch (c) {
                    case 1:
                        color = buyColor;
                        break;
                    case 2:
                        color = sellColor;
                        break;
                    case 3:
                        color = bothColor;
                        break;
                    default:
                        color = ResourceStrings.getColor(android.R.color.transparent);
                        break;
                }
                view.setBackgroundColor(color);
            }

            public final int sideFlag(OrderSide side) {
                return side == OrderSide.BUY ? 1 : side == OrderSide.SELL ? 2 : 0;
            }
        };
    }

    @Override
    public ColumnViewHolder createHolder(View convertView) {
        return createViewHolder(convertView, new ThemeAttrResolver() {
            @Override
            public int resolve(int attr) {
                return 0;
            }
        });
    }
}
