/*
 * Extends the production login options screen with further debug and test settings. After the
 * parent builds its entries, it writes each persisted flag back to itself, fills an empty OS API
 * version from the session user name, adds a second preference resource and adjusts the push,
 * network, telemetry and LorvaVia entries. Push entries are shown only when
 * PushNotifications.isEnabled, and the two network entries follow the paper trading checks on
 * BaseClient. The telemetry checkbox is bound to the execution filter in ControlRegistry. onStop
 * releases the platform and clears the tooltip table used for content descriptions.
 */
package atws.activity.config;

import atws.app.R;
import push.PushNotifications;

import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import atws.activity.base.HotKeyManager;
import atws.activity.lorvavia.enableuser.LorvaViaRecoveryActivity;
import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.LorvaViaSupport;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import common.StringUtils;

import utils.AppSession;
import utils.Logger;
import utils.TooltipTexts;

public class LoginOptionsFragment extends ProdLoginOptionsFragment {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The parent runs first, so its entries are added before the ones from login_options and
        // appear above them.
        super.onCreatePreferences(bundle, rootKey);
        // write back the current values
        PersistentSettings.instance.setUseSsl(PersistentSettings.instance.isUseSsl());
        PersistentSettings.instance.setResetQuotes(PersistentSettings.instance.isResetQuotes());
        PersistentSettings.instance.setPublicNetwork(PersistentSettings.instance.isPublicNetwork());
        PersistentSettings.instance.setAqaMode(PersistentSettings.instance.isAqaMode());
        PersistentSettings.instance.setLorvaViaQaMode(PersistentSettings.instance.isLorvaViaQaMode());
        PersistentSettings.instance.setUseNsSecureConnect(PersistentSettings.instance.isUseNsSecureConnect());
        PersistentSettings.instance.setAccentPrimaryBlue(PersistentSettings.instance.isAccentPrimaryBlue());
        PersistentSettings.instance.setIbPushDebugInNotificationBar(PersistentSettings.instance.isIbPushDebugInNotificationBar());
        PersistentSettings.instance.setIbPushExtendedLog(PersistentSettings.instance.isIbPushExtendedLog());
        PersistentSettings.instance.setWebsocketUseNightly(PersistentSettings.instance.isWebsocketUseNightly());
        PersistentSettings.instance.setRestapiUseNightly(PersistentSettings.instance.isRestapiUseNightly());

        // preset the API version when it is empty
        String osApiVersion = PersistentSettings.instance.getOsApiVersion();
        // Example: an empty stored version becomes the current user name; a non-empty value is
        // written back unchanged.
        PersistentSettings.instance.setOsApiVersion(StringUtils.isNotEmpty(osApiVersion) ? osApiVersion : AppSession.getInstance().getUserName());

        // Appends to the screen the parent built; the findPreference calls below rely on keys from
        // both resources.
        addPreferencesFromResource(R.xml.login_options);

        // Binding is tried only while labelLoaded is false; a failure sets it true, so later
        // screens skip the attempt.
        if (!BaseUIUtil.labelLoaded) {
            try {
                HotKeyManager.bindPreferenceClick(findPreference("INVOKE_DEBUG_KEY"), getActivity());
            } catch (Exception e) {
                BaseUIUtil.labelLoaded = true;
                Logger.error("PrivateHotKeyManager access error: " + e, e);
            }
        }

        boolean ibPushEnabled = PushNotifications.isEnabled();
        setPreferenceVisible("IB_PUSH_SECTION", ibPushEnabled);
        // The cast and the calls below require this key to exist as an EditTextPreference.
        EditTextPreference ibPushServiceFarmEditTextPreference = (EditTextPreference) findPreference("IB_PUSH_SERVICE_FARM");
        ibPushServiceFarmEditTextPreference.setVisible(ibPushEnabled);
        // The summary starts from the stored farm value and is kept current by the listener below.
        ibPushServiceFarmEditTextPreference.setSummary(PersistentSettings.instance.getIbPushServiceFarm());
        ibPushServiceFarmEditTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A null value leaves the summary unchanged; returning true lets the preference
                // store the new text in every case.
                if (newValue != null) {
                    preference.setSummary(newValue.toString());
                }
                return true;
            }
        });

        setPreferenceVisible("IB_PUSH_TEST_CIPHER", ibPushEnabled);
        setPreferenceVisible("IB_PUSH_DEBUG_IN_NOTIFICATION_BAR", ibPushEnabled);
        setPreferenceVisible("IB_PUSH_EXTENDED_LOG", ibPushEnabled);
        setPreferenceVisible("USE_NEAREST_SERVER", BaseClient.isPaperTradingAccountForSso());
        setPreferenceVisible("USE_NS_SECURE_CONNECT", BaseClient.isPaperTradingAccount());

        Preference enableTelemetryPref = findPreference("ENABLE_TELEMETRY");
        if (enableTelemetryPref instanceof CheckBoxPreference) {
            ((CheckBoxPreference) enableTelemetryPref).setChecked(ControlRegistry.getInstance().getOrCreateExecutionFilter().isEnabled());
            enableTelemetryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pp, Object newValue) {
                    if (newValue instanceof Boolean)
                        ControlRegistry.getInstance().getOrCreateExecutionFilter().setEnabled((Boolean) newValue);
                    return true;
                }
            });
        }

        if (LorvaViaSupport.isAvailable()) {
            // Fills the title placeholder with the key app name token.
            formatPreferenceTitleByKey("IB_KEY_QA_MODE", "${keyApp}");
            // When LorvaVia is available this preference must exist; formatPreferenceTitle and the
            // listener call dereference it.
            Preference enableUserFlow = findPreference("IB_KEY_RECOVERY");
            formatPreferenceTitle(enableUserFlow, "${keyApp}");
            enableUserFlow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference p) {
                    // The options activity is finished before the recovery activity starts, which
                    // is launched with the preference's own context.
                    getActivity().finish();
                    LorvaViaRecoveryActivity.start(p.getContext(), false);
                    return true;
                }
            });
        } else {
            // Each removal is independent; a key that is absent just returns false.
            removeSectionPreference("IB_KEY_SECTION");
            removeSectionPreference("IB_KEY_QA_MODE");
            removeSectionPreference("IB_KEY_RECOVERY");
        }

        // Returning false from this listener rejects every change, so the stored value stays as it
        // was while a toast is shown.
        Preference devBuild = findPreference("DEV_BUILD");
        if (devBuild != null) {
            devBuild.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference p, Object o) {
                    Toast.makeText(getActivity(), "This option changed by the secret key", Toast.LENGTH_LONG).show();
                    return false;
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Runs when the screen stops, clearing the tooltip table that the base adapter reads for
        // content descriptions.
        BaseTwsPlatform.release();
        TooltipTexts.clear();
    }
}
