package app.ids;

import atws.app.R;

/**
 * The app's colours, by the names the code uses.
 */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int HIGHLIGHT = R.color.HIGHLIGHT;
    public static final int SELECTED_ROW_BACKGROUND = R.color.SELECTED_ROW_BACKGROUND;
    public static final int chartBorder = R.color.chartBorder;
    public static final int chartPrimaryText = R.color.chartPrimaryText;
    public static final int chartSecondaryText = R.color.chartSecondaryText;
    public static final int chevronTint = R.color.chevronTint;
    public static final int darkBackground = R.color.darkBackground;
    public static final int impactLoginTint = R.color.impactLoginTint;
    public static final int inactive_text = R.color.inactive_text;
    public static final int lastPriceBackground = R.color.lastPriceBackground;
    public static final int lightBackground = R.color.lightBackground;
    public static final int loginTint = R.color.loginTint;
    public static final int q = R.color.q;
    public static final int table_slave_row = R.color.table_slave_row;
}
