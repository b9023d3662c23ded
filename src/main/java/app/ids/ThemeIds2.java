package app.ids;

import atws.app.R;

/**
 * The app's themes and styles, by the names the code uses.
 */
public final class ThemeIds2 {

    private ThemeIds2() {
    }

    public static final int ImpactBottomSheetDark = R.style.ImpactBottomSheetDark;
    public static final int ImpactBottomSheetLight = R.style.ImpactBottomSheetLight;
    public static final int ThemeOverlay_GlobalTrader_Fonts = R.style.ThemeOverlay_GlobalTrader_Fonts;
    public static final int ThemeOverlay_Mobile_Impact_Fonts = R.style.ThemeOverlay_Mobile_Impact_Fonts;
    public static final int ThemeOverlay_Mobile_Impact_InverseTick = R.style.ThemeOverlay_Mobile_Impact_InverseTick;
    public static final int ThemeOverlay_Partner_Fonts = R.style.ThemeOverlay_Partner_Fonts;
    public static final int Theme_GlobalTrader_Dark = R.style.Theme_GlobalTrader_Dark;
    public static final int Theme_GlobalTrader_Dark_Hc = R.style.Theme_GlobalTrader_Dark_Hc;
    public static final int Theme_GlobalTrader_Light = R.style.Theme_GlobalTrader_Light;
    public static final int Theme_GlobalTrader_Light_Hc = R.style.Theme_GlobalTrader_Light_Hc;
    public static final int Theme_Mobile = R.style.Theme_Mobile;
    public static final int Theme_Mobile_Dark = R.style.Theme_Mobile_Dark;
    public static final int Theme_Mobile_Dark_ForDialog = R.style.Theme_Mobile_Dark_ForDialog;
    public static final int Theme_Mobile_Dark_For_Light = R.style.Theme_Mobile_Dark_For_Light;
    public static final int Theme_Mobile_Impact_Dark = R.style.Theme_Mobile_Impact_Dark;
    public static final int Theme_Mobile_Impact_Dark_Hc = R.style.Theme_Mobile_Impact_Dark_Hc;
    public static final int Theme_Mobile_Impact_Light = R.style.Theme_Mobile_Impact_Light;
    public static final int Theme_Mobile_Impact_Light_Hc = R.style.Theme_Mobile_Impact_Light_Hc;
    public static final int Theme_Mobile_Light_ForDialog = R.style.Theme_Mobile_Light_ForDialog;
    public static final int Theme_Mobile_Light_For_Dark = R.style.Theme_Mobile_Light_For_Dark;
    public static final int Theme_Partner_Light = R.style.Theme_Partner_Light;
    public static final int Theme_Partner_Light_Hc = R.style.Theme_Partner_Light_Hc;
    public static final int eventNoImpact = R.style.eventNoImpact;
    public static final int eventNoImpactPrimary = R.style.eventNoImpactPrimary;
    public static final int eventYesImpact = R.style.eventYesImpact;
    public static final int eventYesImpactPrimary = R.style.eventYesImpactPrimary;
    public static final int yesNoBandDefaultStyle = R.style.yesNoBandDefaultStyle;
}
