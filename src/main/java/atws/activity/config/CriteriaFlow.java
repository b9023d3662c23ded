package atws.activity.config;

import android.content.Context;
import android.os.Bundle;

/**
 * The settings' way to one setting screen.
 */
public final class CriteriaFlow {

    private CriteriaFlow() {
    }

    /** Opens a setting screen by its type id (SettingScreen.typeId). */
    public interface Host {
        void openSpecificSettingScreen(Context context, String settingTypeId, boolean shouldFinishActivityOnBackPressed, Bundle bundle);

        default void openSpecificSettingScreen(Context context, String settingTypeId, boolean shouldFinishActivityOnBackPressed) {
            openSpecificSettingScreen(context, settingTypeId, shouldFinishActivityOnBackPressed, null);
        }
    }
}
