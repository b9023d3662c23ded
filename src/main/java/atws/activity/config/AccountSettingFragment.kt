/*
 * Wires click handlers onto the account settings screen that BaseSettingFragment builds for
 * SettingScreen.ACCOUNT. Once the superclass has created the preference screen, a handler is
 * attached to each entry by its key. Three keys open an SsoServer target through HelpLauncher, one
 * opens SsoServer.ALL_SETTINGS, and the close-account entry only stores a URL in UserSettings.
 */
package atws.activity.config

import atws.app.R
import resources.ResourceStrings
import help.HelpLauncher
import android.os.Bundle
import androidx.preference.Preference
import atws.shared.activity.config.SettingScreen
import atws.shared.util.UserSettings
import ssoserver.SsoServer

class AccountSettingFragment : BaseSettingFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run first, because the superclass creates m_logic and the preference screen;
        // without it every findPreference below would return null.
        super.onCreatePreferences(savedInstanceState, rootKey)

        setupLinkPreference("Profile", ResourceStrings.getString(R.string.EDIT_CREDENTIALS_PROFILE))
        setupLinkPreference("Password", ResourceStrings.getString(R.string.EDIT_CREDENTIALS_PASSWORD))
        setupLinkPreference("MarketData", ResourceStrings.getString(R.string.EDIT_CREDENTIALS_MARKET_DATA))
        setupAllAccountSettings()
        setupCloseAccount()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_setting_account
    }

    override fun getSettingScreen(): SettingScreen {
        return SettingScreen.ACCOUNT
    }

    fun setupLinkPreference(prefKey: String, configParam: String) {
        // If the key is missing from the built screen, findPreference returns null and no listener
        // is set. The prefKey is also sent as the "config" extra, so the Profile entry sends
        // config=Profile. Returning false leaves the click unconsumed.
        findPreference<Preference>(prefKey)?.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            val ssoExtraParams = HashMap<String, String>().apply {
                put("config", prefKey)
            }
            val ssoServer = SsoServer("AccountSettings", "AM.LOGIN", true, ssoExtraParams, configParam)
            HelpLauncher.launch(preference.context, ssoServer)
            false
        }
    }

    fun setupAllAccountSettings() {
        findPreference<Preference>("ALL_ACCOUNT_SETTINGS")?.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
            HelpLauncher.launch(preference.context, SsoServer.ALL_SETTINGS)
            false
        }
    }

    fun setupCloseAccount() {
        findPreference<Preference>("CLOSE_ACCOUNT")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            if (activity != null) {
                UserSettings.setValue("mobile_close_account", ResourceStrings.getString(R.string.MOBILE_CLOSE_ACCOUNT_URL), false)
            }
            false
        }
    }
}
