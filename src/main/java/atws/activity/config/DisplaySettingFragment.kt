/*
 * Drives the display settings screen. The base class builds the preference part, which is then
 * initialized and refreshed through SettingsLogic. A custom block of three theme options, light,
 * dark and system, reads and writes PersistentSettings.themeMode. Choosing a different theme
 * stores it, applies it to the activity and recreates the activity, so the screen is rebuilt under
 * the new theme. When FeatureFlags.hasSimplifiedDisplay is true, the theme block is hidden.
 */
package atws.activity.config

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import settings.ThemeSettings
import atws.shared.activity.config.SettingScreen
import atws.shared.persistent.PersistentSettings
import atws.shared.util.ThemeMode
import control.FeatureFlags

class DisplaySettingFragment : BaseSettingFragment() {
    companion object {
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Runs after the super call because m_logic and the preference screen are created there.
        m_logic.initialize()
        m_logic.bindActivity(activity)
        m_logic.refresh()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_setting_display
    }

    override fun getSettingScreen(): SettingScreen {
        return SettingScreen.DISPLAY
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupThemeOptions(view)
    }

    fun setupThemeOptions(view: View) {
        // Hiding both the title and the options layout and returning early leaves the radio
        // buttons with no listeners and no initial state.
        if (FeatureFlags.hasSimplifiedDisplay()) {
            view.findViewById<View>(R.id.tv_theme_title).visibility = View.GONE
            view.findViewById<View>(R.id.theme_options_layout).visibility = View.GONE
            return
        }
        val lightRadio = view.findViewById<RadioButton>(R.id.light_radio)
        val darkRadio = view.findViewById<RadioButton>(R.id.dark_radio)
        val systemRadio = view.findViewById<RadioButton>(R.id.system_radio)

        val lightImage = view.findViewById<ImageView>(R.id.light_image)
        val darkImage = view.findViewById<ImageView>(R.id.dark_image)
        val systemImage = view.findViewById<ImageView>(R.id.system_image)

        val currentTheme = PersistentSettings.instance.themeMode()
        // Only the current theme's radio is checked and its image activated; the other two images
        // are dimmed. The listeners below never reset alpha or activation, because recreating the
        // activity rebuilds this view from the stored mode.
        when (currentTheme) {
            ThemeMode.LIGHT -> {
                lightRadio.isChecked = true
                lightImage.isActivated = true
                darkImage.imageAlpha = 102
                // Set view to unselected state: icon alpha 40% (0.4f * 255 = 102)
                systemImage.imageAlpha = 102
            }
            ThemeMode.DARK -> {
                darkRadio.isChecked = true
                darkImage.isActivated = true
                // Set view to unselected state: icon alpha 40% (0.4f * 255 = 102)
                lightImage.imageAlpha = 102
                // Set view to unselected state: icon alpha 40% (0.4f * 255 = 102)
                systemImage.imageAlpha = 102
            }
            ThemeMode.SYSTEM -> {
                systemRadio.isChecked = true
                systemImage.isActivated = true
                // Set view to unselected state: icon alpha 40% (0.4f * 255 = 102)
                lightImage.imageAlpha = 102
                // Set view to unselected state: icon alpha 40% (0.4f * 255 = 102)
                darkImage.imageAlpha = 102
            }
        }
        view.findViewById<LinearLayout>(R.id.light_option).setOnClickListener {
            // Tapping the option that is already selected does nothing. Otherwise the mode is
            // saved first, so applyTheme and the recreated screen read the new value. With no
            // attached activity, the choice is stored but is neither applied nor followed by a
            // recreate.
            if (PersistentSettings.instance.themeMode() != ThemeMode.LIGHT) {
                PersistentSettings.instance.themeMode(ThemeMode.LIGHT)
                lightRadio.isChecked = true
                darkRadio.isChecked = false
                systemRadio.isChecked = false
                activity?.let { activity ->
                    ThemeSettings.applyTheme(activity)
                    activity.recreate()
                }
            }
        }

        view.findViewById<LinearLayout>(R.id.dark_option).setOnClickListener {
            // Same sequence as the light option, for ThemeMode.DARK.
            if (PersistentSettings.instance.themeMode() != ThemeMode.DARK) {
                PersistentSettings.instance.themeMode(ThemeMode.DARK)
                lightRadio.isChecked = false
                darkRadio.isChecked = true
                systemRadio.isChecked = false
                activity?.let { activity ->
                    ThemeSettings.applyTheme(activity)
                    activity.recreate()
                }
            }
        }

        view.findViewById<LinearLayout>(R.id.system_option).setOnClickListener {
            // Same sequence for ThemeMode.SYSTEM. The radios are set by hand so that all three
            // stay consistent until recreate replaces the view.
            if (PersistentSettings.instance.themeMode() != ThemeMode.SYSTEM) {
                PersistentSettings.instance.themeMode(ThemeMode.SYSTEM)
                lightRadio.isChecked = false
                darkRadio.isChecked = false
                systemRadio.isChecked = true
                activity?.let { activity ->
                    ThemeSettings.applyTheme(activity)
                    activity.recreate()
                }
            }
        }
    }
}
