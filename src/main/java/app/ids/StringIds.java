/*
 * Holds int resource ids as public static final fields; nothing here runs, holds instance state or
 * needs a call order. The first block assigns fixed hexadecimal literals sharing the upper half
 * 0x7f07, grouped as a plain name plus 0- and 1-suffixed partners, with codeLa also having a 2
 * partner. The block at the end copies ids from the app's R class and, besides R.string, takes
 * R.attr, R.color and R.drawable entries, so a field here is not necessarily a string id. Being
 * abstract with only static members, the class is read by name and cannot be created with new.
 */
package app.ids;

import atws.app.R;

//Generated ids===================================================================================================
public abstract class StringIds
{
	/**
	 * Each literal is a constant expression, so Java copies it into every class that reads it at
	 * that class's compile time, and it may serve as a switch case label; after changing a number,
	 * recompile those classes. Read in the order codeLa..codeLz, codeUA..codeUZ, then the 0 names
	 * in that order, then the 1 names, then codeLa2, the literals rise strictly and never repeat,
	 * e.g. codeUZ 0x7f070117 is below codeLa0 0x7f070152.
	 */
	public final static int codeUA = 0x7f0700c8;
	public final static int codeUA0 = 0x7f070232;
	public final static int codeUA1 = 0x7f0706bd;
	public final static int codeUB = 0x7f0700c9;
	public final static int codeUB0 = 0x7f070234;
	public final static int codeUB1 = 0x7f0706c7;
	public final static int codeUC = 0x7f0700ca;
	public final static int codeUC0 = 0x7f070242;
	public final static int codeUC1 = 0x7f0706c8;
	public final static int codeUD = 0x7f0700cd;
	public final static int codeUD0 = 0x7f070243;
	public final static int codeUD1 = 0x7f0706cf;
	public final static int codeUE = 0x7f0700ce;
	public final static int codeUE0 = 0x7f070244;
	public final static int codeUE1 = 0x7f0706d0;
	public final static int codeUF = 0x7f0700d6;
	public final static int codeUF0 = 0x7f070245;
	public final static int codeUF1 = 0x7f0706d1;
	public final static int codeUG = 0x7f0700d7;
	public final static int codeUG0 = 0x7f07026b;
	public final static int codeUG1 = 0x7f0706d2;
	public final static int codeUH = 0x7f0700d8;
	public final static int codeUH0 = 0x7f070289;
	public final static int codeUH1 = 0x7f0706db;
	public final static int codeUI = 0x7f0700d9;
	public final static int codeUI0 = 0x7f07029a;
	public final static int codeUI1 = 0x7f0706dc;
	public final static int codeUJ = 0x7f0700dd;
	public final static int codeUJ0 = 0x7f07029b;
	public final static int codeUJ1 = 0x7f0706e2;
	public final static int codeUK = 0x7f0700de;
	public final static int codeUK0 = 0x7f07029e;
	public final static int codeUK1 = 0x7f0706e4;
	public final static int codeUL = 0x7f0700df;
	public final static int codeUL0 = 0x7f0702a7;
	public final static int codeUL1 = 0x7f0706e7;
	public final static int codeUM = 0x7f0700e0;
	public final static int codeUM0 = 0x7f0702ae;
	public final static int codeUM1 = 0x7f0706e8;
	public final static int codeUN = 0x7f0700e1;
	public final static int codeUN0 = 0x7f0702b4;
	public final static int codeUN1 = 0x7f0706e9;
	public final static int codeUO = 0x7f0700e2;
	public final static int codeUO0 = 0x7f0702db;
	public final static int codeUO1 = 0x7f070707;
	public final static int codeUP = 0x7f0700e3;
	public final static int codeUP0 = 0x7f0702dc;
	public final static int codeUP1 = 0x7f070708;
	public final static int codeUQ = 0x7f0700e4;
	public final static int codeUQ0 = 0x7f0702de;
	public final static int codeUQ1 = 0x7f07071c;
	public final static int codeUR = 0x7f0700e8;
	public final static int codeUR0 = 0x7f07047e;
	public final static int codeUR1 = 0x7f07071d;
	public final static int codeUS = 0x7f0700e9;
	public final static int codeUS0 = 0x7f070482;
	public final static int codeUS1 = 0x7f07071e;
	/**
	 * codeUT 0x7f070104 jumps from codeUS 0x7f0700e9, so neighbouring names do not step by one and
	 * an id cannot be derived from the one before it.
	 */
	public final static int codeUT = 0x7f070104;
	public final static int codeUT0 = 0x7f070486;
	public final static int codeUT1 = 0x7f07071f;
	public final static int codeUU = 0x7f07010f;
	public final static int codeUU0 = 0x7f0704a1;
	public final static int codeUU1 = 0x7f070727;
	public final static int codeUV = 0x7f070110;
	/**
	 * codeUV0 0x7f070581 lies far above codeUU0 0x7f0704a1, so the 0-suffixed run is sparse and no
	 * arithmetic on its values gives another name's id.
	 */
	public final static int codeUV0 = 0x7f070581;
	public final static int codeUV1 = 0x7f07072e;
	public final static int codeUW = 0x7f070112;
	public final static int codeUW0 = 0x7f070582;
	public final static int codeUW1 = 0x7f070730;
	public final static int codeUX = 0x7f070113;
	public final static int codeUX0 = 0x7f07059b;
	public final static int codeUX1 = 0x7f070731;
	public final static int codeUY = 0x7f070116;
	public final static int codeUY0 = 0x7f07059d;
	public final static int codeUY1 = 0x7f070736;
	public final static int codeUZ = 0x7f070117;
	public final static int codeUZ0 = 0x7f07059e;
	public final static int codeUZ1 = 0x7f070737;
	/**
	 * codeLa 0x7f07000e is the smallest literal in the class; the L names come first in value even
	 * though they are listed after the U names.
	 */
	public final static int codeLa = 0x7f07000e;
	public final static int codeLa0 = 0x7f070152;
	/**
	 * codeLa1 0x7f0705b1 is the first value above codeUZ0 0x7f07059e, which is where the
	 * 1-suffixed run begins.
	 */
	public final static int codeLa1 = 0x7f0705b1;
	/**
	 * codeLa2 is the only name with a 2 suffix, and its value 0x7f07073a, just above codeUZ1
	 * 0x7f070737, is the largest literal in the class.
	 */
	public final static int codeLa2 = 0x7f07073a;
	public final static int codeLb = 0x7f07000f;
	public final static int codeLb0 = 0x7f070153;
	public final static int codeLb1 = 0x7f0705bd;
	public final static int codeLc = 0x7f070060;
	public final static int codeLc0 = 0x7f070156;
	public final static int codeLc1 = 0x7f0705bf;
	public final static int codeLd = 0x7f070067;
	public final static int codeLd0 = 0x7f070170;
	public final static int codeLd1 = 0x7f0705c0;
	public final static int codeLe = 0x7f07006f;
	public final static int codeLe0 = 0x7f07018a;
	public final static int codeLe1 = 0x7f0705e8;
	public final static int codeLf = 0x7f070077;
	public final static int codeLf0 = 0x7f07018b;
	public final static int codeLf1 = 0x7f0705ea;
	public final static int codeLg = 0x7f07008f;
	public final static int codeLg0 = 0x7f07018e;
	public final static int codeLg1 = 0x7f0705eb;
	public final static int codeLh = 0x7f0700a6;
	public final static int codeLh0 = 0x7f070190;
	public final static int codeLh1 = 0x7f0705ec;
	public final static int codeLi = 0x7f0700a7;
	public final static int codeLi0 = 0x7f070191;
	public final static int codeLi1 = 0x7f0705ed;
	public final static int codeLj = 0x7f0700a8;
	public final static int codeLj0 = 0x7f070195;
	public final static int codeLj1 = 0x7f0705ee;
	public final static int codeLk = 0x7f0700a9;
	public final static int codeLk0 = 0x7f07019d;
	public final static int codeLk1 = 0x7f0705f4;
	public final static int codeLl = 0x7f0700aa;
	public final static int codeLl0 = 0x7f0701a2;
	public final static int codeLl1 = 0x7f0705fb;
	public final static int codeLm = 0x7f0700ab;
	public final static int codeLm0 = 0x7f0701a3;
	public final static int codeLm1 = 0x7f0705fc;
	public final static int codeLn = 0x7f0700b7;
	public final static int codeLn0 = 0x7f0701d0;
	public final static int codeLn1 = 0x7f0705fd;
	public final static int codeLo = 0x7f0700ba;
	public final static int codeLo0 = 0x7f0701db;
	public final static int codeLo1 = 0x7f070603;
	public final static int codeLp = 0x7f0700bb;
	public final static int codeLp0 = 0x7f0701e8;
	public final static int codeLp1 = 0x7f070604;
	public final static int codeLq = 0x7f0700bc;
	public final static int codeLq0 = 0x7f0701ea;
	public final static int codeLq1 = 0x7f070606;
	public final static int codeLr = 0x7f0700bd;
	public final static int codeLr0 = 0x7f070208;
	public final static int codeLr1 = 0x7f070618;
	public final static int codeLs = 0x7f0700be;
	public final static int codeLs0 = 0x7f07020b;
	public final static int codeLs1 = 0x7f07061b;
	public final static int codeLt = 0x7f0700bf;
	public final static int codeLt0 = 0x7f07020d;
	public final static int codeLt1 = 0x7f07065d;
	public final static int codeLu = 0x7f0700c0;
	public final static int codeLu0 = 0x7f07020e;
	public final static int codeLu1 = 0x7f07065e;
	public final static int codeLv = 0x7f0700c3;
	public final static int codeLv0 = 0x7f07021e;
	public final static int codeLv1 = 0x7f070697;
	public final static int codeLw = 0x7f0700c4;
	public final static int codeLw0 = 0x7f07022b;
	public final static int codeLw1 = 0x7f070699;
	public final static int codeLx = 0x7f0700c5;
	public final static int codeLx0 = 0x7f07022d;
	public final static int codeLx1 = 0x7f0706a0;
	public final static int codeLy = 0x7f0700c6;
	public final static int codeLy0 = 0x7f07022f;
	public final static int codeLy1 = 0x7f0706a4;
	public final static int codeLz = 0x7f0700c7;
	public final static int codeLz0 = 0x7f070231;
	/**
	 * codeLz1 0x7f0706bc and codeUA1 0x7f0706bd are one apart, so the L and U halves of the
	 * 1-suffixed run meet with no spare value between them.
	 */
	public final static int codeLz1 = 0x7f0706bc;

    // Resources named by the callers (R values).
    public static final int ACCOUNT_LIMIT_EXCEEDED = R.string.ACCOUNT_LIMIT_EXCEEDED;
    public static final int COST_REPORT_FAILED = R.string.COST_REPORT_FAILED;
    public static final int COST_REPORT_LINKS_MISSING = R.string.COST_REPORT_LINKS_MISSING;
    public static final int CURRENCY_LIMIT_EXCEEDED = R.string.CURRENCY_LIMIT_EXCEEDED;
    /**
     * DAY and DAYS are two separate R.string ids rather than one plurals resource, so choosing
     * between them is up to the code that uses them.
     */
    public static final int DAY = R.string.DAY;
    public static final int DAYS = R.string.DAYS;
    public static final int DIALOG_POSITIVE_BUTTON = R.string.DIALOG_POSITIVE_BUTTON;
    public static final int DISCLOSURES_LINK = R.string.DISCLOSURES_LINK;
    public static final int HOURS_SUFFIX = R.string.HOURS_SUFFIX;
    public static final int INVALID_VALUE = R.string.INVALID_VALUE;
    public static final int MINUTES_SUFFIX = R.string.MINUTES_SUFFIX;
    public static final int MOBILE_ORDER_TYPES = R.string.MOBILE_ORDER_TYPES;
    public static final int NOTIFICATIONS_RATIONALE_MESSAGE = R.string.NOTIFICATIONS_RATIONALE_MESSAGE;
    public static final int NOTIFICATIONS_RATIONALE_TITLE = R.string.NOTIFICATIONS_RATIONALE_TITLE;
    public static final int NOT_AVAILABLE = R.string.NOT_AVAILABLE;
    public static final int NOT_SUPPORTED = R.string.NOT_SUPPORTED;
    public static final int NO_RESULT_FROM_SERVER = R.string.NO_RESULT_FROM_SERVER;
    public static final int OCA_FORCE_CONFLICT = R.string.OCA_FORCE_CONFLICT;
    public static final int ORDER_LINK = R.string.ORDER_LINK;
    public static final int ORDER_MESSAGE_TITLE = R.string.ORDER_MESSAGE_TITLE;
    public static final int ORDER_STATUS_REQUEST_FAILED = R.string.ORDER_STATUS_REQUEST_FAILED;
    public static final int ORDER_TYPE_LIMIT_EXCEEDED = R.string.ORDER_TYPE_LIMIT_EXCEEDED;
    public static final int ORMSC_FAILED = R.string.ORMSC_FAILED;
    public static final int QUANTITY_EXCEEDS_MAX = R.string.QUANTITY_EXCEEDS_MAX;
    public static final int STORAGE_RATIONALE_MESSAGE = R.string.STORAGE_RATIONALE_MESSAGE;
    public static final int STORAGE_RATIONALE_TITLE = R.string.STORAGE_RATIONALE_TITLE;
    public static final int VALUE_LIMIT_EXCEEDED = R.string.VALUE_LIMIT_EXCEEDED;
    public static final int VALUE_TOO_LARGE = R.string.VALUE_TOO_LARGE;
    public static final int algo_dialog_title = R.string.algo_dialog_title;
    public static final int algo_order_type_warning = R.string.algo_order_type_warning;
    public static final int algo_warning = R.string.algo_warning;
    public static final int askBidCaption = R.string.askBidCaption;
    public static final int askHeader = R.string.askHeader;
    public static final int askNbboHeader = R.string.askNbboHeader;
    public static final int askNbboTitle = R.string.askNbboTitle;
    public static final int askSizeHeader = R.string.askSizeHeader;
    public static final int askSizeTitle = R.string.askSizeTitle;
    public static final int available = R.string.available;
    public static final int avgPriceHeader = R.string.avgPriceHeader;
    public static final int avgPriceTitle = R.string.avgPriceTitle;
    public static final int avgVolumeHeader = R.string.avgVolumeHeader;
    public static final int avgVolumeTitle = R.string.avgVolumeTitle;
    /**
     * axisText is the first R.attr alias in the block; like labelText, largeText, mediumText and
     * smallText it names a theme attribute, so the colour, size or style it stands for must be
     * resolved through a theme before use, not loaded as a string.
     */
    public static final int axisText = R.attr.axisText;
    public static final int buySideColor = R.attr.buySideColor;
    public static final int cashBuyTitle = R.string.cashBuyTitle;
    public static final int cash_label = R.string.cash_label;
    public static final int changePercentHeader = R.string.changePercentHeader;
    public static final int changePercentInputLabel = R.string.changePercentInputLabel;
    public static final int changePercentRowTitle = R.string.changePercentRowTitle;
    public static final int clearableHint = R.string.clearableHint;
    /**
     * codeRATIONALE_DIALOG_BUTTON shares the code prefix of the literal table, but it is an
     * R.string alias, so its value follows R and it plays no part in the rising literal sequence.
     */
    public static final int codeRATIONALE_DIALOG_BUTTON = R.string.codeRATIONALE_DIALOG_BUTTON;
    public static final int cross_currency_disclosure = R.string.cross_currency_disclosure;
    public static final int custom_line_color = R.attr.custom_line_color;
    public static final int dailyPnlHeader = R.string.dailyPnlHeader;
    public static final int dailyPnlHint = R.string.dailyPnlHint;
    public static final int dailyPnlRowTitle = R.string.dailyPnlRowTitle;
    public static final int dateTimeHeader = R.string.dateTimeHeader;
    public static final int dateTimeRowTitle = R.string.dateTimeRowTitle;
    public static final int disclosure_annotation = R.string.disclosure_annotation;
    public static final int disclosure_auto_curr_conv = R.string.disclosure_auto_curr_conv;
    /**
     * eventNoColor and the three event entries after it, like highlightTextColor,
     * inactiveTextColor and rippleHighlightColor, are R.color ids; the colour itself comes from
     * resources, not from this int.
     */
    public static final int eventNoColor = R.color.eventNoColor;
    public static final int eventOnNoColor = R.color.eventOnNoColor;
    public static final int eventOnYesColor = R.color.eventOnYesColor;
    public static final int eventYesColor = R.color.eventYesColor;
    public static final int feeRateHeader = R.string.feeRateHeader;
    public static final int feeRateInputLabel = R.string.feeRateInputLabel;
    public static final int feeRateRowTitle = R.string.feeRateRowTitle;
    public static final int futureCaption = R.string.futureCaption;
    public static final int greeksCaption = R.string.greeksCaption;
    public static final int highHeader = R.string.highHeader;
    public static final int highLowCaption = R.string.highLowCaption;
    public static final int highlightTextColor = R.color.highlightTextColor;
    public static final int inTheMoneyHeader = R.string.inTheMoneyHeader;
    public static final int inTheMoneyTitle = R.string.inTheMoneyTitle;
    public static final int inactiveTextColor = R.color.inactiveTextColor;
    public static final int instrumentsTradedHeader = R.string.instrumentsTradedHeader;
    public static final int instrumentsTradedRowTitle = R.string.instrumentsTradedRowTitle;
    public static final int labelText = R.attr.labelText;
    public static final int largeText = R.attr.largeText;
    public static final int lastPriceHeader = R.string.lastPriceHeader;
    public static final int lastPriceRowTitle = R.string.lastPriceRowTitle;
    public static final int legLineColor = R.attr.legLineColor;
    public static final int marginCushionHeader = R.string.marginCushionHeader;
    public static final int marginCushionRowTitle = R.string.marginCushionRowTitle;
    public static final int margin_label = R.string.margin_label;
    public static final int market_hours_extended = R.string.market_hours_extended;
    public static final int market_hours_extended_description = R.string.market_hours_extended_description;
    public static final int market_hours_overnight = R.string.market_hours_overnight;
    public static final int market_hours_overnight_description = R.string.market_hours_overnight_description;
    public static final int market_hours_regular = R.string.market_hours_regular;
    public static final int market_hours_regular_description = R.string.market_hours_regular_description;
    public static final int mediumText = R.attr.mediumText;
    public static final int mtl_visible = R.string.mtl_visible;
    public static final int negativeColor = R.attr.negativeColor;
    public static final int negative_amount_label = R.string.negative_amount_label;
    public static final int neutralColor = R.attr.neutralColor;
    /**
     * newAccountBackground is the only R.drawable alias in the class, so despite the class name it
     * identifies a drawable resource rather than text.
     */
    public static final int newAccountBackground = R.drawable.newAccountBackground;
    public static final int physicalCryptoCaption = R.string.physicalCryptoCaption;
    public static final int positiveColor = R.attr.positiveColor;
    public static final int positive_amount_label = R.string.positive_amount_label;
    public static final int private_space_warning_message = R.string.private_space_warning_message;
    public static final int quantityTitle = R.string.quantityTitle;
    public static final int recurring = R.string.recurring;
    /**
     * request_state_action_icon and its two neighbours are R.string ids even though their names
     * mention icons, so they resolve to strings, not drawables.
     */
    public static final int request_state_action_icon = R.string.request_state_action_icon;
    public static final int request_state_default_icon = R.string.request_state_default_icon;
    public static final int request_state_large_icon = R.string.request_state_large_icon;
    public static final int rippleHighlightColor = R.color.rippleHighlightColor;
    public static final int sellSideColor = R.attr.sellSideColor;
    public static final int shortableSharesHeader = R.string.shortableSharesHeader;
    public static final int shortableSharesInputLabel = R.string.shortableSharesInputLabel;
    public static final int shortableSharesRowTitle = R.string.shortableSharesRowTitle;
    public static final int shortableSharesUnit = R.string.shortableSharesUnit;
    public static final int smallText = R.attr.smallText;
    public static final int snackbarAction = R.string.snackbarAction;
    public static final int snackbarActionDone = R.string.snackbarActionDone;
    public static final int snackbarMessage = R.string.snackbarMessage;
    public static final int snackbarScreenMessage = R.string.snackbarScreenMessage;
    public static final int status_icon_description = R.string.status_icon_description;
    public static final int tif_orth_title = R.string.tif_orth_title;
    public static final int tif_use_algo_title = R.string.tif_use_algo_title;
    /**
     * tooltipBackground and tooltipText are R.attr ids like positiveColor, negativeColor and
     * neutralColor, so the values they resolve to depend on the theme in force at lookup time.
     */
    public static final int tooltipBackground = R.attr.tooltipBackground;
    public static final int tooltipText = R.attr.tooltipText;
    public static final int undo = R.string.undo;
    public static final int undoDescription = R.string.undoDescription;
    public static final int volumeHeader = R.string.volumeHeader;
    public static final int volumeInputLabel = R.string.volumeInputLabel;
    public static final int volumeRowTitle = R.string.volumeRowTitle;
    public static final int warrantCfdCaption = R.string.warrantCfdCaption;
    public static final int week52Caption = R.string.week52Caption;
    public static final int yieldCaption = R.string.yieldCaption;
}
