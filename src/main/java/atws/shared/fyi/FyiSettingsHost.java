package atws.shared.fyi;

import android.app.Activity;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import atws.shared.gcm.GcmAvailability;

/**
 * Interface defining the contract for FYI Settings Sheet host activities.
 * Implementations provide the necessary functionality for managing FYI settings UI and data.
 */
public interface FyiSettingsHost extends FyiDisclaimerFragment.DisclaimerHost {

    /**
     * Gets the title to be displayed in the FYI settings sheet.
     * @return the sheet title
     */
    String getSheetTitle();

    /**
     * Updates the host with new FYI configuration data.
     * @param data the updated FYI configuration data
     */
    void showData(FyiSettingsLogic.FyiConfigurationData data);

    /**
     * Gets the data holder containing FYI configuration.
     * @return the FYI data holder
     */
    FyiDataHolder getDataHolder();

    /**
     * Called when the GCM availability status changes.
     * @param gcmAvailability the new GCM availability status
     */
    void onGcmAvailabilityChanged(GcmAvailability gcmAvailability);

    /**
     * FyiSettingsLogic treats its host as the settings sheet only when the host's
     * ActivityCallbacks object implements this interface. These members give that object access to
     * its activity, views and result launchers.
     */
    Activity getHostActivity();

    void runWhenReady(int id, Runnable runnable);
    View requireViewById(int id);
    View findViewById(int id);
    ActivityResultLauncher registerResultLauncher(ActivityResultCallback callback);
}
