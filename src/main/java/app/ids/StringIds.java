package app.ids;

//Generated ids===================================================================================================
public abstract class StringIds
{
	/**
	 * Each value is a compile-time constant, so javac copies the number into every class that
	 * reads it. Changing a value here has no effect on those classes until they are recompiled
	 * too. Constants like these can also be used as switch case labels. Every value in this class
	 * has the same upper 16 bits, 0x7f07; only the low 16 bits vary. For example, 0x7f0700c8 has
	 * low bits 0x00c8, which is 200. The class is abstract and has no members other than these
	 * constants. That blocks direct instantiation but still allows subclassing.
	 */
	public final static int codeUA = 0x7f0700c8;
	/**
	 * Every name with a 0 suffix has a higher value than the unsuffixed name for the same letter.
	 * Every name with a 1 suffix is higher again. Here UA is 0x00c8, UA0 is 0x0232 and UA1 is
	 * 0x06bd.
	 */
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
	 * The values jump here from 0x00e9 to 0x0104. The low bits rise with the letter inside each
	 * tier, but they are not consecutive.
	 */
	public final static int codeUT = 0x7f070104;
	public final static int codeUT0 = 0x7f070486;
	public final static int codeUT1 = 0x7f07071f;
	public final static int codeUU = 0x7f07010f;
	public final static int codeUU0 = 0x7f0704a1;
	public final static int codeUU1 = 0x7f070727;
	public final static int codeUV = 0x7f070110;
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
	 * The L letters follow the same three tiers, and within each tier their values also rise with
	 * the letter. codeLz, at 0x00c7, sits one below codeUA, at 0x00c8.
	 */
	public final static int codeLa = 0x7f07000e;
	public final static int codeLa0 = 0x7f070152;
	public final static int codeLa1 = 0x7f0705b1;
	/**
	 * codeLa is the only letter with a fourth tier, 2. At 0x073a it has the highest low bits of
	 * any value in this class.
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
	/**
	 * codeLz0, at 0x0231, sits just below codeUA0, at 0x0232. codeLz1, at 0x06bc, sits just below
	 * codeUA1, at 0x06bd. So each tier runs through all the L letters and then all the U letters
	 * in rising order.
	 */
	public final static int codeLz = 0x7f0700c7;
	public final static int codeLz0 = 0x7f070231;
	public final static int codeLz1 = 0x7f0706bc;
}
