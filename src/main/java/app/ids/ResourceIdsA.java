/*
 * Defines a table of int constants that callers read by name: 316 fixed literals named iconUpper
 * or iconLower plus a letter and an optional digit suffix, then a block that copies members of the
 * drawable group of atws.app.R. Read tier by tier, bare names first and then suffix 0, 1 and
 * upward, with every lower-case letter listed before the upper-case ones in each tier, the literal
 * values rise strictly, so no two are equal. There are no methods and no mutable state, so nothing
 * depends on the order in which fields are read.
 */
package app.ids;

import atws.app.R;

/**
 * Being abstract, the class cannot be created with new, and since every member is static a caller
 * reads it through the class name, as in ResourceIdsA.iconUpperA, which yields 2131231154.
 */
public abstract class ResourceIdsA {
  /**
   * Each field initialised with a plain literal is a compile-time constant, so javac copies its
   * number into every class that reads it; after a value here changes, a caller shows the new
   * number only once that caller is recompiled. This bare upper-case tier starts two above
   * iconLowerZ at 2131231152, continuing the bare lower-case run.
   */
  public static final int iconUpperA = 2131231154;
  /**
   * The suffix-0 upper fields take 26 consecutive values, one per letter: iconUpperA0 is
   * 2131231452, iconUpperB0 is one more, and iconUpperZ0 is 25 more at 2131231477, while
   * iconLowerZ0 sits just below at 2131231451.
   */
  public static final int iconUpperA0 = 2131231452;
  /**
   * The suffix-1 upper tier begins at 2131231546, one above iconLowerZ1, but its steps are uneven,
   * for example from iconUpperB1 at 2131231547 to iconUpperC1 at 2131231551.
   */
  public static final int iconUpperA1 = 2131231546;
  /**
   * The suffix-2 upper tier begins at 2131231660, two above iconLowerZ2 at 2131231658.
   */
  public static final int iconUpperA2 = 2131231660;
  /**
   * The suffix-3 upper tier begins at 2131231828, one above iconLowerZ3, and ends with iconUpperZ3
   * at 2131231956.
   */
  public static final int iconUpperA3 = 2131231828;
  /**
   * The suffix-4 upper tier runs from 2131232267 up to iconUpperZ4 at 2131232424, the last
   * upper-case value before the suffix-5 lower fields.
   */
  public static final int iconUpperA4 = 2131232267;
  /**
   * Within each letter the values also rise with the suffix; for B they go 2131231157, 2131231453,
   * 2131231547, 2131231661, 2131231829 and 2131232279.
   */
  public static final int iconUpperB = 2131231157;
  public static final int iconUpperB0 = 2131231453;
  public static final int iconUpperB1 = 2131231547;
  public static final int iconUpperB2 = 2131231661;
  public static final int iconUpperB3 = 2131231829;
  public static final int iconUpperB4 = 2131232279;
  public static final int iconUpperC = 2131231158;
  public static final int iconUpperC0 = 2131231454;
  public static final int iconUpperC1 = 2131231551;
  public static final int iconUpperC2 = 2131231663;
  public static final int iconUpperC3 = 2131231830;
  public static final int iconUpperC4 = 2131232304;
  public static final int iconUpperD = 2131231166;
  public static final int iconUpperD0 = 2131231455;
  public static final int iconUpperD1 = 2131231554;
  public static final int iconUpperD2 = 2131231664;
  public static final int iconUpperD3 = 2131231832;
  public static final int iconUpperD4 = 2131232308;
  public static final int iconUpperE = 2131231167;
  public static final int iconUpperE0 = 2131231456;
  public static final int iconUpperE1 = 2131231560;
  public static final int iconUpperE2 = 2131231665;
  public static final int iconUpperE3 = 2131231833;
  public static final int iconUpperE4 = 2131232314;
  /**
   * iconUpperF at 2131231261 lies 94 above iconUpperE at 2131231167, the widest step between
   * neighbouring bare upper-case names; every other step in that run is 14 or less.
   */
  public static final int iconUpperF = 2131231261;
  public static final int iconUpperF0 = 2131231457;
  public static final int iconUpperF1 = 2131231561;
  public static final int iconUpperF2 = 2131231671;
  public static final int iconUpperF3 = 2131231834;
  public static final int iconUpperF4 = 2131232316;
  public static final int iconUpperG = 2131231263;
  public static final int iconUpperG0 = 2131231458;
  public static final int iconUpperG1 = 2131231562;
  public static final int iconUpperG2 = 2131231679;
  public static final int iconUpperG3 = 2131231835;
  public static final int iconUpperG4 = 2131232320;
  public static final int iconUpperH = 2131231275;
  public static final int iconUpperH0 = 2131231459;
  public static final int iconUpperH1 = 2131231564;
  public static final int iconUpperH2 = 2131231680;
  public static final int iconUpperH3 = 2131231838;
  public static final int iconUpperH4 = 2131232325;
  public static final int iconUpperI = 2131231276;
  public static final int iconUpperI0 = 2131231460;
  public static final int iconUpperI1 = 2131231565;
  public static final int iconUpperI2 = 2131231681;
  public static final int iconUpperI3 = 2131231839;
  public static final int iconUpperI4 = 2131232332;
  public static final int iconUpperJ = 2131231288;
  public static final int iconUpperJ0 = 2131231461;
  /**
   * iconUpperJ1 through iconUpperP1 take seven consecutive values, 2131231567 to 2131231573.
   */
  public static final int iconUpperJ1 = 2131231567;
  /**
   * iconUpperJ2 at 2131231693 lies 12 above iconUpperI2 at 2131231681, the widest step in the
   * suffix-2 upper tier.
   */
  public static final int iconUpperJ2 = 2131231693;
  public static final int iconUpperJ3 = 2131231846;
  /**
   * iconUpperJ4 through iconUpperO4 are six consecutive values, 2131232333 to 2131232338.
   */
  public static final int iconUpperJ4 = 2131232333;
  public static final int iconUpperK = 2131231289;
  public static final int iconUpperK0 = 2131231462;
  public static final int iconUpperK1 = 2131231568;
  public static final int iconUpperK2 = 2131231694;
  public static final int iconUpperK3 = 2131231857;
  public static final int iconUpperK4 = 2131232334;
  public static final int iconUpperL = 2131231290;
  public static final int iconUpperL0 = 2131231463;
  public static final int iconUpperL1 = 2131231569;
  public static final int iconUpperL2 = 2131231697;
  public static final int iconUpperL3 = 2131231858;
  public static final int iconUpperL4 = 2131232335;
  public static final int iconUpperM = 2131231291;
  public static final int iconUpperM0 = 2131231464;
  public static final int iconUpperM1 = 2131231570;
  public static final int iconUpperM2 = 2131231698;
  public static final int iconUpperM3 = 2131231859;
  public static final int iconUpperM4 = 2131232336;
  public static final int iconUpperN = 2131231296;
  public static final int iconUpperN0 = 2131231465;
  public static final int iconUpperN1 = 2131231571;
  public static final int iconUpperN2 = 2131231699;
  /**
   * iconUpperN3 at 2131231878 lies 19 above iconUpperM3, one of two 19-steps in the suffix-3 upper
   * tier, the other being from W3 to X3.
   */
  public static final int iconUpperN3 = 2131231878;
  public static final int iconUpperN4 = 2131232337;
  public static final int iconUpperO = 2131231298;
  public static final int iconUpperO0 = 2131231466;
  public static final int iconUpperO1 = 2131231572;
  public static final int iconUpperO2 = 2131231703;
  public static final int iconUpperO3 = 2131231894;
  public static final int iconUpperO4 = 2131232338;
  public static final int iconUpperP = 2131231312;
  public static final int iconUpperP0 = 2131231467;
  public static final int iconUpperP1 = 2131231573;
  public static final int iconUpperP2 = 2131231714;
  public static final int iconUpperP3 = 2131231909;
  public static final int iconUpperP4 = 2131232340;
  public static final int iconUpperQ = 2131231313;
  public static final int iconUpperQ0 = 2131231468;
  public static final int iconUpperQ1 = 2131231576;
  public static final int iconUpperQ2 = 2131231715;
  public static final int iconUpperQ3 = 2131231915;
  public static final int iconUpperQ4 = 2131232351;
  public static final int iconUpperR = 2131231320;
  public static final int iconUpperR0 = 2131231469;
  public static final int iconUpperR1 = 2131231581;
  public static final int iconUpperR2 = 2131231718;
  public static final int iconUpperR3 = 2131231919;
  public static final int iconUpperR4 = 2131232358;
  public static final int iconUpperS = 2131231322;
  public static final int iconUpperS0 = 2131231470;
  public static final int iconUpperS1 = 2131231582;
  public static final int iconUpperS2 = 2131231720;
  public static final int iconUpperS3 = 2131231920;
  public static final int iconUpperS4 = 2131232368;
  public static final int iconUpperT = 2131231328;
  public static final int iconUpperT0 = 2131231471;
  public static final int iconUpperT1 = 2131231583;
  public static final int iconUpperT2 = 2131231729;
  public static final int iconUpperT3 = 2131231921;
  public static final int iconUpperT4 = 2131232373;
  public static final int iconUpperU = 2131231330;
  public static final int iconUpperU0 = 2131231472;
  public static final int iconUpperU1 = 2131231584;
  public static final int iconUpperU2 = 2131231730;
  public static final int iconUpperU3 = 2131231922;
  /**
   * iconUpperU4 at 2131232417 lies 44 above iconUpperT4 at 2131232373, the widest step in the
   * suffix-4 upper tier.
   */
  public static final int iconUpperU4 = 2131232417;
  public static final int iconUpperV = 2131231334;
  public static final int iconUpperV0 = 2131231473;
  public static final int iconUpperV1 = 2131231585;
  public static final int iconUpperV2 = 2131231732;
  public static final int iconUpperV3 = 2131231929;
  public static final int iconUpperV4 = 2131232418;
  public static final int iconUpperW = 2131231336;
  public static final int iconUpperW0 = 2131231474;
  public static final int iconUpperW1 = 2131231594;
  public static final int iconUpperW2 = 2131231743;
  public static final int iconUpperW3 = 2131231930;
  public static final int iconUpperW4 = 2131232419;
  public static final int iconUpperX = 2131231338;
  public static final int iconUpperX0 = 2131231475;
  public static final int iconUpperX1 = 2131231598;
  public static final int iconUpperX2 = 2131231744;
  public static final int iconUpperX3 = 2131231949;
  public static final int iconUpperX4 = 2131232421;
  public static final int iconUpperY = 2131231352;
  public static final int iconUpperY0 = 2131231476;
  public static final int iconUpperY1 = 2131231599;
  public static final int iconUpperY2 = 2131231745;
  public static final int iconUpperY3 = 2131231955;
  public static final int iconUpperY4 = 2131232422;
  /**
   * iconUpperZ at 2131231354 closes the bare tier and iconLowerA0 follows at 2131231355; in the
   * same way every tier's iconUpperZ value is exactly one below the iconLowerA value of the next
   * tier, e.g. iconUpperZ4 at 2131232424 and iconLowerA5 at 2131232425.
   */
  public static final int iconUpperZ = 2131231354;
  public static final int iconUpperZ0 = 2131231477;
  public static final int iconUpperZ1 = 2131231600;
  public static final int iconUpperZ2 = 2131231746;
  public static final int iconUpperZ3 = 2131231956;
  public static final int iconUpperZ4 = 2131232424;
  /**
   * iconLowerA at 2131230965 is the smallest literal in the file. The lower-case letters A through
   * D each have seven fields, ending at suffix 5, while E through Z, like all upper-case letters,
   * stop at suffix 4.
   */
  public static final int iconLowerA = 2131230965;
  /**
   * The suffix-0 lower tier spans 2131231355 to 2131231451 with uneven steps, such as 2131231391
   * for H0 after 2131231381 for G0.
   */
  public static final int iconLowerA0 = 2131231355;
  /**
   * iconLowerA1 through iconLowerK1 take eleven consecutive values, 2131231478 to 2131231488,
   * after which the steps widen, with iconLowerL1 at 2131231491.
   */
  public static final int iconLowerA1 = 2131231478;
  public static final int iconLowerA2 = 2131231601;
  public static final int iconLowerA3 = 2131231747;
  public static final int iconLowerA4 = 2131231957;
  /**
   * Only A5, B5, C5 and D5 exist at suffix 5; A5 to C5 are consecutive, 2131232425 to 2131232427.
   */
  public static final int iconLowerA5 = 2131232425;
  public static final int iconLowerB = 2131230984;
  public static final int iconLowerB0 = 2131231361;
  public static final int iconLowerB1 = 2131231479;
  public static final int iconLowerB2 = 2131231602;
  public static final int iconLowerB3 = 2131231748;
  public static final int iconLowerB4 = 2131231959;
  public static final int iconLowerB5 = 2131232426;
  public static final int iconLowerC = 2131230987;
  public static final int iconLowerC0 = 2131231362;
  public static final int iconLowerC1 = 2131231480;
  public static final int iconLowerC2 = 2131231605;
  public static final int iconLowerC3 = 2131231749;
  public static final int iconLowerC4 = 2131231964;
  public static final int iconLowerC5 = 2131232427;
  /**
   * The bare lower names D through H take five consecutive values, 2131230997 to 2131231001.
   */
  public static final int iconLowerD = 2131230997;
  public static final int iconLowerD0 = 2131231371;
  public static final int iconLowerD1 = 2131231481;
  public static final int iconLowerD2 = 2131231606;
  public static final int iconLowerD3 = 2131231754;
  public static final int iconLowerD4 = 2131231965;
  /**
   * iconLowerD5 at 2131232449 is the largest literal in the file, even though the lines for E
   * through Z follow it.
   */
  public static final int iconLowerD5 = 2131232449;
  /**
   * From E onward each lower-case letter has six fields, the bare name plus suffixes 0 to 4.
   */
  public static final int iconLowerE = 2131230998;
  public static final int iconLowerE0 = 2131231377;
  public static final int iconLowerE1 = 2131231482;
  public static final int iconLowerE2 = 2131231622;
  public static final int iconLowerE3 = 2131231755;
  public static final int iconLowerE4 = 2131231966;
  public static final int iconLowerF = 2131230999;
  public static final int iconLowerF0 = 2131231378;
  public static final int iconLowerF1 = 2131231483;
  public static final int iconLowerF2 = 2131231623;
  public static final int iconLowerF3 = 2131231757;
  public static final int iconLowerF4 = 2131231969;
  public static final int iconLowerG = 2131231000;
  public static final int iconLowerG0 = 2131231381;
  public static final int iconLowerG1 = 2131231484;
  public static final int iconLowerG2 = 2131231627;
  /**
   * iconLowerG3 through iconLowerO3 take nine consecutive values, 2131231758 to 2131231766.
   */
  public static final int iconLowerG3 = 2131231758;
  public static final int iconLowerG4 = 2131231971;
  public static final int iconLowerH = 2131231001;
  public static final int iconLowerH0 = 2131231391;
  public static final int iconLowerH1 = 2131231485;
  public static final int iconLowerH2 = 2131231629;
  public static final int iconLowerH3 = 2131231759;
  public static final int iconLowerH4 = 2131231974;
  public static final int iconLowerI = 2131231019;
  public static final int iconLowerI0 = 2131231395;
  public static final int iconLowerI1 = 2131231486;
  public static final int iconLowerI2 = 2131231632;
  public static final int iconLowerI3 = 2131231760;
  public static final int iconLowerI4 = 2131231976;
  public static final int iconLowerJ = 2131231032;
  public static final int iconLowerJ0 = 2131231397;
  public static final int iconLowerJ1 = 2131231487;
  public static final int iconLowerJ2 = 2131231633;
  public static final int iconLowerJ3 = 2131231761;
  public static final int iconLowerJ4 = 2131232007;
  public static final int iconLowerK = 2131231034;
  public static final int iconLowerK0 = 2131231400;
  public static final int iconLowerK1 = 2131231488;
  public static final int iconLowerK2 = 2131231635;
  public static final int iconLowerK3 = 2131231762;
  public static final int iconLowerK4 = 2131232008;
  public static final int iconLowerL = 2131231035;
  public static final int iconLowerL0 = 2131231405;
  public static final int iconLowerL1 = 2131231491;
  public static final int iconLowerL2 = 2131231643;
  public static final int iconLowerL3 = 2131231763;
  public static final int iconLowerL4 = 2131232009;
  public static final int iconLowerM = 2131231036;
  public static final int iconLowerM0 = 2131231409;
  public static final int iconLowerM1 = 2131231507;
  /**
   * iconLowerM2 through iconLowerZ2 take fourteen consecutive values, 2131231645 to 2131231658.
   */
  public static final int iconLowerM2 = 2131231645;
  public static final int iconLowerM3 = 2131231764;
  /**
   * iconLowerM4 at 2131232202 lies 193 above iconLowerL4 at 2131232009, the widest step between
   * neighbours anywhere in the ascending order of this file.
   */
  public static final int iconLowerM4 = 2131232202;
  public static final int iconLowerN = 2131231038;
  public static final int iconLowerN0 = 2131231410;
  public static final int iconLowerN1 = 2131231511;
  public static final int iconLowerN2 = 2131231646;
  public static final int iconLowerN3 = 2131231765;
  public static final int iconLowerN4 = 2131232215;
  public static final int iconLowerO = 2131231051;
  public static final int iconLowerO0 = 2131231414;
  public static final int iconLowerO1 = 2131231512;
  public static final int iconLowerO2 = 2131231647;
  public static final int iconLowerO3 = 2131231766;
  public static final int iconLowerO4 = 2131232221;
  public static final int iconLowerP = 2131231052;
  public static final int iconLowerP0 = 2131231415;
  public static final int iconLowerP1 = 2131231523;
  public static final int iconLowerP2 = 2131231648;
  public static final int iconLowerP3 = 2131231772;
  public static final int iconLowerP4 = 2131232227;
  public static final int iconLowerQ = 2131231053;
  public static final int iconLowerQ0 = 2131231417;
  public static final int iconLowerQ1 = 2131231524;
  public static final int iconLowerQ2 = 2131231649;
  public static final int iconLowerQ3 = 2131231782;
  public static final int iconLowerQ4 = 2131232232;
  public static final int iconLowerR = 2131231056;
  public static final int iconLowerR0 = 2131231418;
  public static final int iconLowerR1 = 2131231527;
  public static final int iconLowerR2 = 2131231650;
  public static final int iconLowerR3 = 2131231790;
  public static final int iconLowerR4 = 2131232239;
  public static final int iconLowerS = 2131231062;
  public static final int iconLowerS0 = 2131231425;
  public static final int iconLowerS1 = 2131231528;
  public static final int iconLowerS2 = 2131231651;
  public static final int iconLowerS3 = 2131231791;
  public static final int iconLowerS4 = 2131232240;
  public static final int iconLowerT = 2131231063;
  public static final int iconLowerT0 = 2131231429;
  public static final int iconLowerT1 = 2131231532;
  public static final int iconLowerT2 = 2131231652;
  public static final int iconLowerT3 = 2131231792;
  public static final int iconLowerT4 = 2131232242;
  public static final int iconLowerU = 2131231064;
  public static final int iconLowerU0 = 2131231430;
  public static final int iconLowerU1 = 2131231534;
  public static final int iconLowerU2 = 2131231653;
  public static final int iconLowerU3 = 2131231803;
  public static final int iconLowerU4 = 2131232249;
  public static final int iconLowerV = 2131231073;
  public static final int iconLowerV0 = 2131231437;
  public static final int iconLowerV1 = 2131231536;
  public static final int iconLowerV2 = 2131231654;
  public static final int iconLowerV3 = 2131231805;
  public static final int iconLowerV4 = 2131232253;
  public static final int iconLowerW = 2131231081;
  public static final int iconLowerW0 = 2131231438;
  public static final int iconLowerW1 = 2131231541;
  public static final int iconLowerW2 = 2131231655;
  public static final int iconLowerW3 = 2131231811;
  public static final int iconLowerW4 = 2131232262;
  public static final int iconLowerX = 2131231097;
  /**
   * iconLowerX0 at 2131231449 comes 11 above iconLowerW0, then Y0 and Z0 follow one apart at
   * 2131231450 and 2131231451.
   */
  public static final int iconLowerX0 = 2131231449;
  public static final int iconLowerX1 = 2131231543;
  public static final int iconLowerX2 = 2131231656;
  public static final int iconLowerX3 = 2131231823;
  public static final int iconLowerX4 = 2131232263;
  /**
   * The bare lower run widens near its end: iconLowerX is 2131231097, iconLowerY 22 higher at
   * 2131231119, and iconLowerZ 33 higher again at 2131231152.
   */
  public static final int iconLowerY = 2131231119;
  public static final int iconLowerY0 = 2131231450;
  public static final int iconLowerY1 = 2131231544;
  public static final int iconLowerY2 = 2131231657;
  public static final int iconLowerY3 = 2131231825;
  public static final int iconLowerY4 = 2131232264;
  /**
   * Each iconLowerZ field is the top of its lower-case tier, and the next value in the order is
   * the iconUpperA field with the same suffix, e.g. iconLowerZ4 at 2131232266 and iconUpperA4 at
   * 2131232267.
   */
  public static final int iconLowerZ = 2131231152;
  public static final int iconLowerZ0 = 2131231451;
  public static final int iconLowerZ1 = 2131231545;
  public static final int iconLowerZ2 = 2131231658;
  public static final int iconLowerZ3 = 2131231827;
  public static final int iconLowerZ4 = 2131232266;

    // Resources named by the callers (R values).
    public static final int defaultStatusBackground = R.drawable.defaultStatusBackground;
    public static final int dropDownBackground = R.drawable.dropDownBackground;
    public static final int iconChangePercent = R.drawable.iconChangePercent;
    public static final int iconConditionMargin = R.drawable.iconConditionMargin;
    public static final int iconConditionPrice = R.drawable.iconConditionPrice;
    public static final int iconConditionTime = R.drawable.iconConditionTime;
    public static final int iconConditionTrade = R.drawable.iconConditionTrade;
    public static final int iconDailyPnl = R.drawable.iconDailyPnl;
    public static final int iconDateTime = R.drawable.iconDateTime;
    public static final int iconFeeRate = R.drawable.iconFeeRate;
    public static final int iconInstrumentsTraded = R.drawable.iconInstrumentsTraded;
    public static final int iconLastPrice = R.drawable.iconLastPrice;
    public static final int iconMarginCushion = R.drawable.iconMarginCushion;
    public static final int iconProfitTaker = R.drawable.iconProfitTaker;
    public static final int iconShortableShares = R.drawable.iconShortableShares;
    public static final int iconStopLoss = R.drawable.iconStopLoss;
    public static final int iconVolume = R.drawable.iconVolume;
    public static final int negativeStatusBackground = R.drawable.negativeStatusBackground;
    public static final int tifDayIcon = R.drawable.tifDayIcon;
    public static final int tifFokIcon = R.drawable.tifFokIcon;
    public static final int tifGtcIcon = R.drawable.tifGtcIcon;
    public static final int tifGtdIcon = R.drawable.tifGtdIcon;
    /**
     * A field added here needs a drawable member of the same name in atws.app.R, or this class
     * does not compile.
     */
    public static final int tifIocIcon = R.drawable.tifIocIcon;
}
