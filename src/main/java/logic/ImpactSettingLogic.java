package logic;

import android.app.Activity;
import android.app.Dialog;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import atws.app.R;
import atws.impact.setting.BaseImpactSettingFragment;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;

/**
 * The logic of an impact settings screen (BaseImpactSettingFragment): shows the stored value of each
 * of the screen's switches, stores a switch's change under its key, and builds the screen's notice
 * dialog.
 */
public class ImpactSettingLogic {

    private final BaseImpactSettingFragment m_host;

    public ImpactSettingLogic(BaseImpactSettingFragment host) {
        m_host = host;
    }

    /** Shows each switch as the settings store holds it under the switch's key. */
    public void initPreferences() {
        for (TwoStatePreference preference : switches(m_host.getPreferenceScreen())) {
            preference.setChecked(PersistentSettings.instance.getBoolean(preference.getKey()));
        }
    }

    /** A switch's change is stored under its key (a screen may set its own listener afterwards). */
    public void initPreferenceListeners() {
        for (TwoStatePreference preference : switches(m_host.getPreferenceScreen())) {
            preference.setOnPreferenceChangeListener((p, value) -> {
                PersistentSettings.instance.putBoolean(p.getKey(), (Boolean) value);
                return true;
            });
        }
    }

    public Dialog createDialog(Activity activity) {
        return BaseUIUtil.createMessageDialog(activity, R.string.SETTINGS, null);
    }

    private static java.util.List<TwoStatePreference> switches(PreferenceGroup group) {
        java.util.List<TwoStatePreference> out = new java.util.ArrayList<>();
        for (int i = 0; group != null && i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                out.addAll(switches((PreferenceGroup) preference));
            } else if (preference instanceof TwoStatePreference && preference.getKey() != null) {
                out.add((TwoStatePreference) preference);
            }
        }
        return out;
    }
}
