package app.ids;

import atws.app.R;

/**
 * The app's theme attributes, by the names the code uses.
 */
public final class AttrIds {

    private AttrIds() {
    }

    public static final int account_chooser_color = R.attr.account_chooser_color;
    public static final int defaultTextColor = R.attr.defaultTextColor;
    public static final int highlightTextColor = R.attr.highlightTextColor;
    public static final int highlightedAskColor = R.attr.highlightedAskColor;
    public static final int hint_text_color = R.attr.hint_text_color;
    public static final int impact_divider_color = R.attr.impact_divider_color;
    public static final int inTheMoneyIndicatorColor = R.attr.inTheMoneyIndicatorColor;
    public static final int nonTradableTextColor = R.attr.nonTradableTextColor;
    public static final int normalTextColor = R.attr.normalTextColor;
    public static final int ok_button_text_color = R.attr.ok_button_text_color;
    public static final int specialTextColor = R.attr.specialTextColor;
    public static final int state1Background = R.attr.state1Background;
    public static final int state5Background = R.attr.state5Background;
    public static final int state5TextColor = R.attr.state5TextColor;
    public static final int state6TextColor = R.attr.state6TextColor;
    public static final int status_text_active = R.attr.status_text_active;
    public static final int status_text_cancelled = R.attr.status_text_cancelled;
    public static final int status_text_filled = R.attr.status_text_filled;
    public static final int tif_icon_tint = R.attr.tif_icon_tint;
    public static final int yesNoBandStyle = R.attr.yesNoBandStyle;
}
