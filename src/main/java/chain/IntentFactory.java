package chain;

import android.graphics.Color;
import android.view.View;

import atws.shared.activity.combo.OptionChainRow;
import control.OrderTypes;

/**
 * The state of an option chain cell that follows its option: a cell whose option the user picked
 * (to buy or to sell) is selected and takes the pressed background of the theme.
 */
public final class IntentFactory {
    /** The theme attribute of a picked cell's background (the one ValueCellHolder reads as its pressed background). */
    private static final int PRESSED_BACKGROUND_ATTR = 2130968800;

    private IntentFactory() {
    }

    public static void bindCellActions(OptionChainRow row, boolean isCall, View cell, AttrResolver theme) {
        boolean picked = OrderTypes.isHighlighted(row.getSideValue(isCall));
        cell.setSelected(picked);
        cell.setBackgroundColor(picked ? theme.resolve(PRESSED_BACKGROUND_ATTR) : Color.TRANSPARENT);
    }

    public static void apply(OptionChainRow row, boolean isCall, View cell, AttrResolver theme) {
        bindCellActions(row, isCall, cell, theme);
    }
}
