/*
 * Defines int constants that callers read by name: 111 fixed literals named layoutUpper or
 * layoutLower plus a letter and an optional digit suffix, then four members copied from
 * atws.app.R. Taken tier by tier, bare names, then suffix 0, then suffix 1, with lower-case
 * letters before upper-case ones in each tier, the literals rise strictly, so none repeat. There
 * are no methods or mutable state.
 */
package app.ids;

import atws.app.R;

/**
 * Abstract with only static members, so it is never created with new and its fields are read as,
 * for example, ResourceIdsB.layoutUpperA, which yields 2131493062.
 */
public abstract class ResourceIdsB {
  /**
   * Literal-initialised finals are compile-time constants that javac copies into each reader, so a
   * changed value reaches a caller only when that caller is recompiled. The bare upper names take
   * 26 consecutive values: layoutUpperM is 2131493062 plus 12, which is 2131493074, and
   * layoutUpperZ is 2131493087.
   */
  public static final int layoutUpperA = 2131493062;
  /**
   * The suffix-0 upper tier starts at 2131493127, one above layoutLowerZ0, and steps unevenly,
   * widest from layoutUpperN0 at 2131493145 to layoutUpperO0 at 2131493152.
   */
  public static final int layoutUpperA0 = 2131493127;
  public static final int layoutUpperB = 2131493063;
  public static final int layoutUpperB0 = 2131493128;
  public static final int layoutUpperC = 2131493064;
  public static final int layoutUpperC0 = 2131493129;
  public static final int layoutUpperD = 2131493065;
  public static final int layoutUpperD0 = 2131493130;
  public static final int layoutUpperE = 2131493066;
  public static final int layoutUpperE0 = 2131493132;
  public static final int layoutUpperF = 2131493067;
  public static final int layoutUpperF0 = 2131493134;
  public static final int layoutUpperG = 2131493068;
  public static final int layoutUpperG0 = 2131493135;
  public static final int layoutUpperH = 2131493069;
  public static final int layoutUpperH0 = 2131493137;
  public static final int layoutUpperI = 2131493070;
  public static final int layoutUpperI0 = 2131493138;
  public static final int layoutUpperJ = 2131493071;
  public static final int layoutUpperJ0 = 2131493139;
  public static final int layoutUpperK = 2131493072;
  public static final int layoutUpperK0 = 2131493140;
  public static final int layoutUpperL = 2131493073;
  public static final int layoutUpperL0 = 2131493141;
  public static final int layoutUpperM = 2131493074;
  public static final int layoutUpperM0 = 2131493143;
  public static final int layoutUpperN = 2131493075;
  public static final int layoutUpperN0 = 2131493145;
  public static final int layoutUpperO = 2131493076;
  public static final int layoutUpperO0 = 2131493152;
  public static final int layoutUpperP = 2131493077;
  public static final int layoutUpperP0 = 2131493153;
  public static final int layoutUpperQ = 2131493078;
  public static final int layoutUpperQ0 = 2131493154;
  public static final int layoutUpperR = 2131493079;
  public static final int layoutUpperR0 = 2131493160;
  public static final int layoutUpperS = 2131493080;
  public static final int layoutUpperS0 = 2131493161;
  public static final int layoutUpperT = 2131493081;
  public static final int layoutUpperT0 = 2131493162;
  public static final int layoutUpperU = 2131493082;
  public static final int layoutUpperU0 = 2131493163;
  public static final int layoutUpperV = 2131493083;
  public static final int layoutUpperV0 = 2131493164;
  public static final int layoutUpperW = 2131493084;
  public static final int layoutUpperW0 = 2131493165;
  public static final int layoutUpperX = 2131493085;
  public static final int layoutUpperX0 = 2131493166;
  public static final int layoutUpperY = 2131493086;
  public static final int layoutUpperY0 = 2131493167;
  public static final int layoutUpperZ = 2131493087;
  public static final int layoutUpperZ0 = 2131493168;
  /**
   * layoutLowerA at 2131492866 is the smallest literal in the file; the bare lower tier climbs
   * unevenly, ending with a step of 92 from layoutLowerY at 2131492969 to layoutLowerZ.
   */
  public static final int layoutLowerA = 2131492866;
  /**
   * layoutLowerA0 at 2131493088 is one above layoutUpperZ, and A0 through F0 run consecutively to
   * 2131493093.
   */
  public static final int layoutLowerA0 = 2131493088;
  /**
   * Only letters A through G have a suffix-1 field; layoutLowerA1 at 2131493169 is one above
   * layoutUpperZ0, and layoutLowerG1 at 2131493177 is the largest literal in the file.
   */
  public static final int layoutLowerA1 = 2131493169;
  public static final int layoutLowerB = 2131492871;
  public static final int layoutLowerB0 = 2131493089;
  public static final int layoutLowerB1 = 2131493170;
  public static final int layoutLowerC = 2131492882;
  public static final int layoutLowerC0 = 2131493090;
  public static final int layoutLowerC1 = 2131493171;
  public static final int layoutLowerD = 2131492883;
  public static final int layoutLowerD0 = 2131493091;
  public static final int layoutLowerD1 = 2131493174;
  public static final int layoutLowerE = 2131492884;
  public static final int layoutLowerE0 = 2131493092;
  public static final int layoutLowerE1 = 2131493175;
  public static final int layoutLowerF = 2131492885;
  public static final int layoutLowerF0 = 2131493093;
  public static final int layoutLowerF1 = 2131493176;
  public static final int layoutLowerG = 2131492894;
  public static final int layoutLowerG0 = 2131493099;
  public static final int layoutLowerG1 = 2131493177;
  /**
   * From H onward each lower-case letter has just two fields, the bare name and suffix 0.
   */
  public static final int layoutLowerH = 2131492900;
  public static final int layoutLowerH0 = 2131493100;
  public static final int layoutLowerI = 2131492901;
  public static final int layoutLowerI0 = 2131493101;
  public static final int layoutLowerJ = 2131492902;
  public static final int layoutLowerJ0 = 2131493102;
  public static final int layoutLowerK = 2131492903;
  public static final int layoutLowerK0 = 2131493103;
  public static final int layoutLowerL = 2131492906;
  public static final int layoutLowerL0 = 2131493104;
  public static final int layoutLowerM = 2131492908;
  public static final int layoutLowerM0 = 2131493105;
  public static final int layoutLowerN = 2131492911;
  public static final int layoutLowerN0 = 2131493110;
  public static final int layoutLowerO = 2131492913;
  public static final int layoutLowerO0 = 2131493112;
  public static final int layoutLowerP = 2131492915;
  public static final int layoutLowerP0 = 2131493113;
  public static final int layoutLowerQ = 2131492917;
  public static final int layoutLowerQ0 = 2131493114;
  public static final int layoutLowerR = 2131492918;
  public static final int layoutLowerR0 = 2131493115;
  public static final int layoutLowerS = 2131492920;
  public static final int layoutLowerS0 = 2131493116;
  public static final int layoutLowerT = 2131492921;
  public static final int layoutLowerT0 = 2131493117;
  public static final int layoutLowerU = 2131492923;
  public static final int layoutLowerU0 = 2131493120;
  public static final int layoutLowerV = 2131492935;
  public static final int layoutLowerV0 = 2131493121;
  public static final int layoutLowerW = 2131492966;
  public static final int layoutLowerW0 = 2131493122;
  public static final int layoutLowerX = 2131492968;
  public static final int layoutLowerX0 = 2131493123;
  public static final int layoutLowerY = 2131492969;
  public static final int layoutLowerY0 = 2131493125;
  /**
   * layoutLowerZ at 2131493061 is one below layoutUpperA, so the bare lower and bare upper runs
   * meet with no gap.
   */
  public static final int layoutLowerZ = 2131493061;
  public static final int layoutLowerZ0 = 2131493126;

    // Resources named by the callers (R values).
    public static final int barAlphaAlternate = R.integer.barAlphaAlternate;
    public static final int barAlphaDefault = R.integer.barAlphaDefault;
    public static final int lastColumnWidth = R.dimen.lastColumnWidth;
    public static final int rpLastColumnWidth = R.dimen.rpLastColumnWidth;
}
