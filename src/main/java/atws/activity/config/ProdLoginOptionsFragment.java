/*
 * Builds the production login options screen: persisted settings are written back, entries from
 * prod_login_options are added, and the farm, third-party login, environment and region entries
 * are wired up. A new farm connection string must match CONNECTION_STRING_PATTERN; a bare host
 * name gets AUTO_BARE_HOST appended, and a changed farm schedules an app restart 300 ms later.
 * Toggling third-party login shows a restart dialog that is reattached or built in onViewCreated
 * and dropped in onDestroyView. Cancel or the negative button flips the checkbox back; the
 * positive button confirms the restart.
 */
package atws.activity.config;

import atws.app.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import atws.shared.app.AppRestarter;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.StartupTasks;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.AlertDialogFragment;

import control.AppType;
import control.FeatureFlags;

import common.StringUtils;
import resources.ResourceStrings;

import java.util.regex.Pattern;

public class ProdLoginOptionsFragment extends BasePreferenceFragment {
    // Check format string for connection for possible option
    // in following formats
    // 1. [SERVER_ADDRESS]@[HOST]:[PORT]
    // 2. "[SERVER_ADDRESS]"
    // SERVER_ADDRESS and HOST may consist of symbols [a-zA-Z0-9-]
    // PORT can be numbers (1-5)
    public static final Pattern CONNECTION_STRING_PATTERN = Pattern.compile("^[a-zA-Z0-9-]+(@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-.]+)*(:[0-9]{1,5})?)?$");
    private static final String AUTO_BARE_HOST = "@farm1.example:4000";
    /**
     * Tag under which the dialog is shown and later looked up again after a rotation.
     */
    private static final String RESTART_APP_TAG = "restartAppFragmentTag";
    /**
     * Null before onViewCreated and after onDestroyView; showRestartDialog does nothing while it
     * is null.
     */
    public AlertDialogFragment restartDialog;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // write back the current values
        PersistentSettings.instance.setThirdPartyLogin(PersistentSettings.instance.isThirdPartyLogin());
        PersistentSettings.instance.setHsbcEnvironment(PersistentSettings.instance.getHsbcEnvironment());
        PersistentSettings.instance.setHsbcShowRegionSelector(PersistentSettings.instance.isHsbcShowRegionSelector());

        addPreferencesFromResource(R.xml.prod_login_options);
        // The version title is a resource string with its company name placeholder filled in.
        setPreferenceTitle("BUILD_ID", ResourceStrings.getString(R.string.VERSION_PREF_WITH_BUILD, "${companyName}"));

        Preference farmPreference = findPreference("FARM");
        if (farmPreference != null)
            farmPreference.setOnPreferenceChangeListener(this::onFarmChanged);

        boolean isHsbc = AppType.hsbc();
        Preference thirdPartyPreference = findPreference("3RD_PARTY_LOGIN");
        if (thirdPartyPreference != null) {
            // Hidden unless the app type check is true, and the click listener that opens the
            // restart dialog is attached only then.
            thirdPartyPreference.setVisible(isHsbc);
            if (isHsbc)
                thirdPartyPreference.setOnPreferenceClickListener(this::showRestartDialog);
        }

        Preference hsbcEnvironmentPreference = findPreference("HSBC_ENVIRONMENT");
        if (hsbcEnvironmentPreference != null) {
            hsbcEnvironmentPreference.setVisible(isHsbc);
            // The summary is read from PersistentSettings each time it is requested, not from the
            // preference's own stored value.
            hsbcEnvironmentPreference.setSummaryProvider(ProdLoginOptionsFragment::getHsbcEnvironmentSummary);
        }

        boolean hsbcRegionEnabled = FeatureFlags.isHsbcRegionEnabled();
        // setPreferenceVisible needs this key to exist, so it must be present even when the region
        // flag is off.
        setPreferenceVisible("HSBC_SHOW_REGION_SELECTOR", hsbcRegionEnabled);
        if (hsbcRegionEnabled) {
            CheckBoxPreference hsbcRegionSelector = (CheckBoxPreference) findPreference("HSBC_SHOW_REGION_SELECTOR");
            if (hsbcRegionSelector != null) {
                hsbcRegionSelector.setChecked(PersistentSettings.instance.isHsbcShowRegionSelector());
            }
        }
    }

    public static CharSequence getHsbcEnvironmentSummary(Preference preference) {
        return PersistentSettings.instance.getHsbcEnvironment();
    }

    public static void restartApp() {
        AppRestarter.restart(null, true, null);
    }

    /**
     * Bare host names are:
     * - do not contain account name (with "@" symbol)
     * - are not IP addresses (i.e contain other symbols than numbers and ".")
     */
    public final boolean isBareHostName(String connectionString) {
        // Examples: "alpha" is bare; "alpha@host" is not; "1234" is not because it holds only
        // digits and dots. The argument must not be null.
        return !connectionString.contains("@") && !connectionString.matches("[0-9.]+");
    }

    /**
     * Returns true if the typed value should be stored as is,
     * false if it is rejected or was replaced by a completed value.
     */
    public final boolean onFarmChanged(Preference preference, Object newValueObj) {
        String oldFarm = PersistentSettings.instance.getFarm();
        String newFarm = (String) newValueObj;
        if (StringUtils.isNotEmpty(newFarm)) {
            if (CONNECTION_STRING_PATTERN.matcher(newFarm).matches()) {
                if (isBareHostName(newFarm)) {
                    newFarm += AUTO_BARE_HOST;
                    ((EditTextPreference) preference).setText(newFarm);
                    // The comparison uses the farm read at entry, before the field was updated.
                    applyFarmChange(oldFarm, newFarm);
                    return false;
                } else {
                    applyFarmChange(oldFarm, newFarm);
                    return true;
                }
            }
            Toast.makeText(getContext(), "Wrong connection string", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public final boolean showRestartDialog(Preference pref) {
        // Returns true even when no dialog exists, so the click is always treated as handled.
        if (restartDialog != null)
            restartDialog.show(getParentFragmentManager(), RESTART_APP_TAG);
        return true;
    }

    public final void applyFarmChange(String oldFarm, String newFarm) {
        // Only a changed farm schedules the restart, 300 ms later through BaseTwsPlatform.
        if (!StringUtils.isEqual(oldFarm, newFarm)) {
            BaseTwsPlatform.postDelayed(ProdLoginOptionsFragment::restartApp, 300L);
        }
    }

    @Override
    public void onDestroyView() {
        restartDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // dialog was rotated
        Fragment dialog = getParentFragmentManager().findFragmentByTag(RESTART_APP_TAG);
        // After a rotation the fragment manager already holds the dialog under RESTART_APP_TAG, so
        // it is reused; otherwise a new one is built here but not shown until a click.
        if (dialog instanceof AlertDialogFragment) {
            restartDialog = (AlertDialogFragment) dialog;
        } else {
            String title = ResourceStrings.getString(R.string.RESTART_TITLE, "${mobileTws}");
            String message = ResourceStrings.getString(R.string.RESTART_MESSAGE, "${mobileTws}");
            String okButton = ResourceStrings.getString(R.string.RESTART);
            String cancelButton = ResourceStrings.getString(R.string.CANCEL);
            AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okButton)
                    .setNegativeButton(cancelButton);
            restartDialog = AlertDialogFragment.create(dialogBuilder);
        }
        // The listener is set in both branches, so a reused dialog reports to this fragment
        // instance.
        restartDialog.setListener(new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onButtonClick(int requestCode, DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Declining the restart undoes the toggle that opened the dialog.
                        revertThirdPartyLogin();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        StartupTasks.confirmRestart(true);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                    default:
                        // Any other button id is only logged; no setting changes.
                        getLogger().warn("non supported: " + id);
                }
            }

            // Flips the checkbox back to its previous state; a preference that is not a
            // TwoStatePreference is left alone.
            public final void revertThirdPartyLogin() {
                Preference prefChoice = findPreference("3RD_PARTY_LOGIN");
                if (prefChoice instanceof TwoStatePreference) {
                    TwoStatePreference pref = (TwoStatePreference) prefChoice;
                    pref.setChecked(!pref.isChecked());
                }
            }

            @Override
            public void onCancel(int requestCode, DialogInterface dialog) {
                // Cancelling the dialog reverts the toggle the same way as the negative button.
                revertThirdPartyLogin();
            }

            @Override
            public void onDismiss(int requestCode, DialogInterface dialog) {
            }
        });
    }

    @Override
    public String getScreenName() {
        // A fixed name, so LoginOptionsFragment, which inherits it, reports under the same screen
        // name.
        return "ProdLoginOptionsFragment";
    }
}
