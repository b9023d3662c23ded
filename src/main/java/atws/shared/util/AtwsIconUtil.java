package atws.shared.util;

import atws.app.R;

import control.AppType;

/**
 * The app's icons: the logo of the startup screen, the app icon, the notification icons.
 */
public class AtwsIconUtil {
    public static int getLogoResId() {
        return AppType.impact() ? R.drawable.impact_icon_logo_light : R.drawable.icon_logo;
    }

    public static int getIconRes() {
        return R.drawable.ic_launcher;
    }

    /** The icon of the status bar. */
    public static int getSmallIcon() {
        return R.drawable.ic_launcher;
    }

    public static int getDefaultIcon() {
        return R.drawable.ic_launcher;
    }
}
