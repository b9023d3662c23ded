package settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import atws.activity.config.BaseSettingFragment;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;
import configsource.ConfigSource;

/**
 * The logic of a settings screen (BaseSettingFragment): shows the stored value of each of the
 * screen's switches and builds the dialogs that the screen's host asks for by id, on the activity
 * bound to it (or the one given). Each dialog names the screen it belongs to.
 */
public class SettingsLogic {

    private final BaseSettingFragment m_host;
    private Activity m_activity;
    private PreferenceGroup m_preferences;

    public SettingsLogic(BaseSettingFragment host) {
        m_host = host;
    }

    /** Takes the screen's preferences, as the host has built them. */
    public void initialize() {
        m_preferences = m_host.getPreferenceScreen();
    }

    public void bindActivity(Activity activity) {
        m_activity = activity;
    }

    /** Shows each switch as the settings store holds it under the switch's key. */
    public void refresh() {
        if (m_preferences != null) {
            refresh(m_preferences);
        }
    }

    private static void refresh(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                refresh((PreferenceGroup) preference);
            } else if (preference instanceof TwoStatePreference && preference.getKey() != null) {
                ((TwoStatePreference) preference).setChecked(PersistentSettings.instance.getBoolean(preference.getKey()));
            }
        }
    }

    /** Takes the screen's preferences on its activity and shows their stored values. */
    public void setupPreferences() {
        initialize();
        bindActivity(m_host.getActivity());
        refresh();
    }

    /** The language row shows the language the app shows; a tap offers the app's languages. */
    public void setupLocalePreferences() {
        Preference language = m_host.findPreference("LANGUAGE");
        if (language != null) {
            language.setSummary(ConfigSource.localeSource.currentLocale());
            language.setOnPreferenceClickListener(preference -> {
                Bundle args = new Bundle();
                args.putString("LANGUAGE_NAME", ConfigSource.localeSource.currentLocale());
                m_host.requireActivity().showDialog(218, args);
                return true;
            });
        }
    }

    /** The tick colours are chosen on the screen's own picker: no preference row stands for them. */
    public void setupColorSchemePreferences() {
    }

    public Dialog createPrimaryDialog() {
        return createScreenDialog(m_activity);
    }

    public Dialog createSecondaryDialog() {
        return createScreenDialog(m_activity);
    }

    public Dialog createTertiaryDialog() {
        return createScreenDialog(m_activity);
    }

    public Dialog createNoticeDialog(Activity activity) {
        return createScreenDialog(activity);
    }

    public Dialog createErrorDialog(Activity activity) {
        return createScreenDialog(activity);
    }

    public Dialog createConfirmDialog(Activity activity) {
        return createScreenDialog(activity);
    }

    public Dialog createInfoDialog(Activity activity) {
        return createScreenDialog(activity);
    }

    private Dialog createScreenDialog(Activity activity) {
        Activity host = activity != null ? activity : m_host.requireActivity();
        return BaseUIUtil.createMessageDialog(host, m_host.getSettingScreen().titleResId(), null);
    }
}
