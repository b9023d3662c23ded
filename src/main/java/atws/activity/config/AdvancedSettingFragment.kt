/*
 * Fills the advanced settings screen with build and server details, a log upload area, a
 * cookie-clearing action and a two-way choice stored in PersistentSettings.isShowMenuBack.
 * onCreatePreferences runs during fragment creation and hooks up the extended-log switch.
 * onViewCreated then binds the layout views. setupRadioButtons and updateRadioButtons keep the
 * radio pair in step with the stored flag.
 */
package atws.activity.config

import atws.app.R
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import atws.shared.log.Uploader
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.component.GuardedWebView
import atws.shared.util.BaseUIUtil
import utils.ExceptionFormatter
import utils.Logger
import resources.ResourceStrings
import atws.shared.activity.config.SettingScreen

class AdvancedSettingFragment : BaseSettingFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_server_build).text =
            ResourceStrings.getString(R.string.SERVER_BUILD, PersistentSettings.instance.serverBuildAndRev)

        view.findViewById<TextView>(R.id.tv_last_farm).text =
            ResourceStrings.getString(R.string.LAST_FARM, PersistentSettings.instance.lastFarm)

        view.findViewById<TextView>(R.id.tv_mobile_revision).text =
            ResourceStrings.getString(R.string.MOBILE_BUILD, PersistentSettings.instance.version + BaseUIUtil.getEmptyString())

        // Uploader receives the layout's upload container and the host activity; requireActivity
        // throws if the fragment is not attached.
        Uploader.setup(view.findViewById(R.id.uploadlayout), requireActivity(), false)

        view.findViewById<View>(R.id.clear_cookies).setOnClickListener {
            // Cookies are cleared only when GuardedWebView reports it is initialized; otherwise a
            // warning is logged and no toast appears. removeAllCookies runs asynchronously and no
            // callback is passed, so the toast does not wait for the removal to finish.
            if (GuardedWebView.isInitialized()) {
                CookieManager.getInstance().removeAllCookies(null)
                Toast.makeText(requireActivity(), R.string.COOKIES_CLEARED_SUCCESS, Toast.LENGTH_LONG).show()
            } else {
                Logger.warn("Cookies are not cleared due WebView is not initialized")
            }
        }

        setupRadioButtons(view)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Every change to the extended log switch flushes ExceptionFormatter before the new value
        // is stored; returning true lets the preference keep the change.
        findPreference<SwitchPreferenceCompat>("EXTENDED_LOG")?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, _ ->
                ExceptionFormatter.instance().flush()
                true
            }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_setting_advanced
    }

    override fun getSettingScreen(): SettingScreen {
        return SettingScreen.ADVANCED
    }

    fun setupRadioButtons(view: View) {
        val radioOff = view.findViewById<RadioButton>(R.id.rbtn_off)
        val radioOn = view.findViewById<RadioButton>(R.id.rbtn_on)
        val btnOff = view.findViewById<View>(R.id.btn_off)
        val btnOn = view.findViewById<View>(R.id.btn_on)

        if (PersistentSettings.instance.isShowMenuBack) {
            updateRadioButtons(radioOn, radioOff)
        } else {
            updateRadioButtons(radioOff, radioOn)
        }

        // Each row writes the setting only when the value actually changes, so tapping the row
        // that is already selected does nothing.
        btnOff.setOnClickListener {
            if (PersistentSettings.instance.isShowMenuBack) {
                PersistentSettings.instance.isShowMenuBack = false
                updateRadioButtons(radioOff, radioOn)
            }
        }
        btnOn.setOnClickListener {
            if (!PersistentSettings.instance.isShowMenuBack) {
                PersistentSettings.instance.isShowMenuBack = true
                updateRadioButtons(radioOn, radioOff)
            }
        }
    }

    /**
     * Sets both buttons explicitly, so the pair always shows exactly one checked option, whatever
     * their state was before.
     */
    fun updateRadioButtons(selectedButton: RadioButton, unselectedButton: RadioButton) {
        selectedButton.isChecked = true
        unselectedButton.isChecked = false
    }
}
