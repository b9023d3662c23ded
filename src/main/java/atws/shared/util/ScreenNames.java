package atws.shared.util;

import android.os.Bundle;

/**
 * Opening a settings screen on one notification setting: the extras that name its notification code
 * (FYI_SETTING_CODE, which the settings read).
 */
public final class ScreenNames {

    public static final String FYI_SETTING_CODE = "FYI_SETTING_CODE";

    private ScreenNames() {
    }

    public static Bundle getSettingsKey(String code) {
        Bundle b = new Bundle();
        b.putString(FYI_SETTING_CODE, code);
        return b;
    }

    public static Bundle forScreen(String code) {
        return getSettingsKey(code);
    }

    public static Bundle of(String code) {
        return getSettingsKey(code);
    }
}
