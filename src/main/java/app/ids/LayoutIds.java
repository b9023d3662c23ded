/*
 * Holds int resource ids as public static final fields for other code to read, with no methods, no
 * instance state and no call order to follow. Most fields hold fixed hexadecimal literals that
 * share the upper half 0x7f04. The block at the end copies ids from the app's R class, taking
 * R.style, R.layout, R.dimen, R.integer and R.color entries, so a field here is not always a
 * layout id. Being abstract with only static members, the class is read by name and cannot be
 * created with new.
 */
package app.ids;

import atws.app.R;

//Generated ids===================================================================================================
public abstract class LayoutIds
{
	/**
	 * Each literal is a constant expression, so Java copies its value into every class that reads
	 * it when that class is compiled; after changing a number, recompile those classes or they
	 * keep the old value. Read in the order viewLa..viewLz, viewUA..viewUZ, then the same names
	 * with 0, then with 1, the literals rise strictly with no repeats, e.g. viewLz 0x7f040106 sits
	 * just below viewUA 0x7f040108.
	 */
	public final static int viewUA = 0x7f040108;
	public final static int viewUA0 = 0x7f0401e2;
	public final static int viewUA1 = 0x7f040532;
	public final static int viewUB = 0x7f040109;
	public final static int viewUB0 = 0x7f0401e3;
	public final static int viewUB1 = 0x7f04053c;
	public final static int viewUC = 0x7f04010a;
	public final static int viewUC0 = 0x7f0401e4;
	public final static int viewUC1 = 0x7f040588;
	public final static int viewUD = 0x7f04010b;
	public final static int viewUD0 = 0x7f0401e5;
	public final static int viewUD1 = 0x7f04058d;
	public final static int viewUE = 0x7f04010c;
	public final static int viewUE0 = 0x7f0401e6;
	public final static int viewUE1 = 0x7f0405a9;
	public final static int viewUF = 0x7f04010d;
	public final static int viewUF0 = 0x7f0401eb;
	public final static int viewUF1 = 0x7f0405d0;
	public final static int viewUG = 0x7f04010e;
	public final static int viewUG0 = 0x7f0401f0;
	public final static int viewUG1 = 0x7f0405d4;
	public final static int viewUH = 0x7f04010f;
	public final static int viewUH0 = 0x7f0401f1;
	public final static int viewUH1 = 0x7f0405e0;
	public final static int viewUI = 0x7f040110;
	public final static int viewUI0 = 0x7f0401f2;
	public final static int viewUI1 = 0x7f0405f7;
	public final static int viewUJ = 0x7f040111;
	public final static int viewUJ0 = 0x7f0401f3;
	public final static int viewUJ1 = 0x7f0405fe;
	public final static int viewUK = 0x7f040112;
	public final static int viewUK0 = 0x7f0401f4;
	public final static int viewUK1 = 0x7f04063c;
	public final static int viewUL = 0x7f040113;
	public final static int viewUL0 = 0x7f0401f5;
	public final static int viewUL1 = 0x7f04063f;
	/**
	 * No literal in the class lies between viewUL 0x7f040113 and viewUM 0x7f040166, so one name's
	 * id cannot be found by adding one to its neighbour's.
	 */
	public final static int viewUM = 0x7f040166;
	public final static int viewUM0 = 0x7f0401f9;
	public final static int viewUM1 = 0x7f040642;
	public final static int viewUN = 0x7f040168;
	public final static int viewUN0 = 0x7f040201;
	public final static int viewUN1 = 0x7f0406a7;
	public final static int viewUO = 0x7f040169;
	public final static int viewUO0 = 0x7f040209;
	public final static int viewUO1 = 0x7f0406a8;
	public final static int viewUP = 0x7f04016a;
	public final static int viewUP0 = 0x7f04020a;
	public final static int viewUP1 = 0x7f04072b;
	public final static int viewUQ = 0x7f040172;
	public final static int viewUQ0 = 0x7f04020b;
	public final static int viewUQ1 = 0x7f040734;
	public final static int viewUR = 0x7f040173;
	public final static int viewUR0 = 0x7f04025a;
	public final static int viewUR1 = 0x7f04078a;
	public final static int viewUS = 0x7f040177;
	public final static int viewUS0 = 0x7f0402df;
	public final static int viewUS1 = 0x7f04078b;
	public final static int viewUT = 0x7f04017c;
	public final static int viewUT0 = 0x7f0402e0;
	public final static int viewUT1 = 0x7f04078c;
	public final static int viewUU = 0x7f040183;
	public final static int viewUU0 = 0x7f0402e1;
	public final static int viewUU1 = 0x7f040793;
	/**
	 * viewUV and viewUV0 are fixed literals, but viewUV1 is not in this table: it is read from
	 * R.color in the block at the end.
	 */
	public final static int viewUV = 0x7f040184;
	public final static int viewUV0 = 0x7f0402e2;
	/**
	 * From viewUW to viewUZ only the plain and 0-suffixed names exist, so the 1-suffixed set ends
	 * with viewUU1.
	 */
	public final static int viewUW = 0x7f040187;
	public final static int viewUW0 = 0x7f040323;
	public final static int viewUX = 0x7f04018a;
	public final static int viewUX0 = 0x7f040324;
	public final static int viewUY = 0x7f04018b;
	public final static int viewUY0 = 0x7f040325;
	public final static int viewUZ = 0x7f04018e;
	public final static int viewUZ0 = 0x7f040334;
	/**
	 * viewLa 0x7f04004c is the smallest literal in the class; the L names come first in value even
	 * though they are listed after the U names.
	 */
	public final static int viewLa = 0x7f04004c;
	public final static int viewLa0 = 0x7f04018f;
	/**
	 * viewLa1 0x7f040335 is one above viewUZ0 0x7f040334, so the 1-suffixed run starts right where
	 * the 0-suffixed run ends, with no free value between them.
	 */
	public final static int viewLa1 = 0x7f040335;
	public final static int viewLb = 0x7f04004d;
	public final static int viewLb0 = 0x7f040190;
	public final static int viewLb1 = 0x7f040346;
	public final static int viewLc = 0x7f040050;
	public final static int viewLc0 = 0x7f040198;
	public final static int viewLc1 = 0x7f040347;
	public final static int viewLd = 0x7f040052;
	public final static int viewLd0 = 0x7f040199;
	public final static int viewLd1 = 0x7f040355;
	public final static int viewLe = 0x7f040091;
	public final static int viewLe0 = 0x7f04019c;
	public final static int viewLe1 = 0x7f040359;
	public final static int viewLf = 0x7f0400a1;
	public final static int viewLf0 = 0x7f04019d;
	public final static int viewLf1 = 0x7f040365;
	public final static int viewLg = 0x7f0400a3;
	public final static int viewLg0 = 0x7f04019f;
	public final static int viewLg1 = 0x7f040369;
	public final static int viewLh = 0x7f0400a5;
	public final static int viewLh0 = 0x7f0401a7;
	public final static int viewLh1 = 0x7f04037b;
	public final static int viewLi = 0x7f0400a9;
	public final static int viewLi0 = 0x7f0401a9;
	public final static int viewLi1 = 0x7f04037c;
	public final static int viewLj = 0x7f0400aa;
	public final static int viewLj0 = 0x7f0401ab;
	public final static int viewLj1 = 0x7f04039f;
	public final static int viewLk = 0x7f0400b3;
	public final static int viewLk0 = 0x7f0401ac;
	public final static int viewLk1 = 0x7f0403a0;
	public final static int viewLl = 0x7f0400df;
	public final static int viewLl0 = 0x7f0401b1;
	public final static int viewLl1 = 0x7f0403a1;
	public final static int viewLm = 0x7f0400e0;
	public final static int viewLm0 = 0x7f0401b2;
	public final static int viewLm1 = 0x7f0403a2;
	public final static int viewLn = 0x7f0400e1;
	public final static int viewLn0 = 0x7f0401b3;
	public final static int viewLn1 = 0x7f0403a8;
	public final static int viewLo = 0x7f0400e2;
	public final static int viewLo0 = 0x7f0401b7;
	public final static int viewLo1 = 0x7f0403ae;
	public final static int viewLp = 0x7f0400f7;
	public final static int viewLp0 = 0x7f0401b8;
	public final static int viewLp1 = 0x7f0403b7;
	public final static int viewLq = 0x7f0400f8;
	public final static int viewLq0 = 0x7f0401c2;
	public final static int viewLq1 = 0x7f0403c7;
	public final static int viewLr = 0x7f0400fd;
	public final static int viewLr0 = 0x7f0401c3;
	public final static int viewLr1 = 0x7f0403c8;
	public final static int viewLs = 0x7f0400fe;
	public final static int viewLs0 = 0x7f0401cc;
	public final static int viewLs1 = 0x7f0403da;
	public final static int viewLt = 0x7f0400ff;
	public final static int viewLt0 = 0x7f0401ce;
	public final static int viewLt1 = 0x7f0403e0;
	public final static int viewLu = 0x7f040100;
	public final static int viewLu0 = 0x7f0401cf;
	public final static int viewLu1 = 0x7f0403f7;
	public final static int viewLv = 0x7f040101;
	public final static int viewLv0 = 0x7f0401d0;
	public final static int viewLv1 = 0x7f040482;
	public final static int viewLw = 0x7f040103;
	public final static int viewLw0 = 0x7f0401d2;
	public final static int viewLw1 = 0x7f04049b;
	public final static int viewLx = 0x7f040104;
	public final static int viewLx0 = 0x7f0401db;
	public final static int viewLx1 = 0x7f0404e4;
	public final static int viewLy = 0x7f040105;
	public final static int viewLy0 = 0x7f0401dc;
	public final static int viewLy1 = 0x7f0404e5;
	public final static int viewLz = 0x7f040106;
	public final static int viewLz0 = 0x7f0401dd;
	/**
	 * viewLz1 0x7f040529 is followed in value by viewUA1 0x7f040532, and the largest literal in
	 * the class is viewUU1 0x7f040793.
	 */
	public final static int viewLz1 = 0x7f040529;

    // Resources named by the callers (R values).
    public static final int ATWS_DIALOG_LABEL_LANDSCAPE_STYLE = R.style.ATWS_DIALOG_LABEL_LANDSCAPE_STYLE;
    /**
     * From here on each field equals the matching R field, so these ids follow R rather than
     * staying fixed like the literals; the names are in ASCII order, capitals before lower case.
     */
    public static final int ATWS_DIALOG_LABEL_PORTRAIT_STYLE = R.style.ATWS_DIALOG_LABEL_PORTRAIT_STYLE;
    public static final int askNbboCell = R.layout.ask_nbbo_cell;
    /**
     * The R.dimen entries are ids of dimension resources; the size itself is looked up through the
     * platform's Resources, not read from this int.
     */
    public static final int chartLineWidth = R.dimen.chartLineWidth;
    public static final int chevronLineWidth = R.dimen.chevronLineWidth;
    public static final int chooser_item = R.layout.chooser_item;
    public static final int content_wrapper = R.layout.content_wrapper;
    public static final int dropdown_list_item = R.layout.dropdown_list_item;
    public static final int dualGroupDividerStartMargin = R.dimen.dualGroupDividerStartMargin;
    /**
     * l1, m1 and n1 are the only R.integer aliases here and hold resource ids, not the integer
     * values those resources contain.
     */
    public static final int l1 = R.integer.l1;
    public static final int m1 = R.integer.m1;
    public static final int n1 = R.integer.n1;
    public static final int oe2_editor_bottom_sheet = R.layout.oe2_editor_bottom_sheet;
    public static final int priceWheelTextSize = R.dimen.priceWheelTextSize;
    public static final int private_space_warning_dialog = R.layout.private_space_warning_dialog;
    public static final int rpAskCell = R.layout.rp_ask_cell;
    public static final int tif_dropdown_row = R.layout.tif_dropdown_row;
    public static final int tif_toggle_row = R.layout.tif_toggle_row;
    public static final int title_header_cell = R.layout.title_header_cell;
    public static final int title_size = R.dimen.title_size;
    public static final int title_size_secondary = R.dimen.title_size_secondary;
    public static final int tws_dialog_fragment = R.layout.tws_dialog_fragment;
    /**
     * viewUV1 is the one view-prefixed name read from R, here from R.color, so its value follows R
     * while its partners viewUV and viewUV0 are fixed literals.
     */
    public static final int viewUV1 = R.color.viewUV1;
}
