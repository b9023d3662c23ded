package atws.activity.config

import atws.app.R
import android.os.Bundle
import androidx.preference.Preference
import atws.activity.lorvavia.changepin.LorvaViaChangePinActivity
import atws.shared.activity.config.SettingScreen

/**
 * The security screen (SettingScreen.SECURITY): its Change PIN row opens the authenticator's change of PIN.
 */
class SecuritySettingFragment : BaseSettingFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        findPreference<Preference>("CHANGE_PIN")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            LorvaViaChangePinActivity.start(this)
            true
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_setting_account
    }

    override fun getSettingScreen(): SettingScreen {
        return SettingScreen.SECURITY
    }
}
