package app.ids;

import atws.app.R;

/**
 * The app's styleable attribute sets and their indexes, by the names the code uses.
 */
public final class StyleableResIds {

    private StyleableResIds() {
    }

    public static final int[] TwsCustomLineView = R.styleable.TwsCustomLineView;
    public static final int TwsCustomLineView_isAutoMirrored = R.styleable.TwsCustomLineView_isAutoMirrored;
    public static final int TwsCustomLineView_lineColor = R.styleable.TwsCustomLineView_lineColor;
    public static final int TwsCustomLineView_lineWidth = R.styleable.TwsCustomLineView_lineWidth;
    public static final int TwsCustomLineView_point1HeightPercent = R.styleable.TwsCustomLineView_point1HeightPercent;
    public static final int TwsCustomLineView_point1WidthPercent = R.styleable.TwsCustomLineView_point1WidthPercent;
    public static final int TwsCustomLineView_point2HeightPercent = R.styleable.TwsCustomLineView_point2HeightPercent;
    public static final int TwsCustomLineView_point2WidthPercent = R.styleable.TwsCustomLineView_point2WidthPercent;
    public static final int drawDecorations = R.styleable.impactLegsView_drawDecorations;
    public static final int[] impactLegsView = R.styleable.impactLegsView;
    public static final int showSideLabels = R.styleable.impactLegsView_showSideLabels;
    public static final int showSideText = R.styleable.impactLegsView_showSideText;
    public static final int textStyleId = R.styleable.impactLegsView_textStyleId;
    public static final int[] yesNoBand = R.styleable.yesNoBand;
    public static final int yesNoBandCornerRadius = R.styleable.yesNoBand_yesNoBandCornerRadius;
    public static final int yesNoBandHeight = R.styleable.yesNoBand_yesNoBandHeight;
    public static final int yesNoBandNoColor = R.styleable.yesNoBand_yesNoBandNoColor;
    public static final int yesNoBandPercentage = R.styleable.yesNoBand_yesNoBandPercentage;
    public static final int yesNoBandYesColor = R.styleable.yesNoBand_yesNoBandYesColor;
}
