/*
 * Builds the display settings screen. The XML preferences are wired through ImpactSettingLogic,
 * and the increased-contrast and system-fonts switches store their values in PersistentSettings
 * and recreate the activity. A three-way theme picker writes themeMode and reapplies the theme,
 * and a reset action clears halted contracts and stored messages. The reset's done state lives in
 * messagesResetDone, which is saved in the instance state and restored in onViewCreated before the
 * reset views are set up.
 */
package atws.impact.setting

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import atws.shared.persistent.SharedPersistentStorage
import atws.shared.persistent.PersistentSettings
import atws.shared.util.ThemeMode
import control.FeatureFlags
import control.ControlRegistry
import settings.ThemeSettings as ThemeHelper

class ImpactDisplaySettingFragment : BaseImpactSettingFragment() {
    /**
     * True after the reset action has run; it decides whether the button or the done label is
     * visible.
     */
    private var messagesResetDone: Boolean = false
    private lateinit var m_resetMessagesButton: View
    private lateinit var m_messagesResetDoneLabel: View
    override fun getLayoutResource(): Int { return R.layout.f_setting_display }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        val settings = PersistentSettings.instance
        settings.setPostOrderStatusScreen(settings.isPostOrderStatusScreen)
        addPreferencesFromResource(R.xml.f_setting_display_packed)
        // These calls rely on m_logic, which the super call above creates.
        m_logic.initPreferences()
        m_logic.initPreferenceListeners()
        // The contrast and system-fonts listeners are set after the XML is added, since
        // findPreference cannot find them before that.
        setupContrastPreference()
        setupSystemFontsPreference()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_INSTANCE_MESSAGE_RESET_DONE, messagesResetDone)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // bundle is null on first creation, which leaves the flag false. It is restored before
        // setupResetMessages because that call reads it to pick the visible view.
        if (bundle != null) {
            messagesResetDone = bundle.getBoolean(SAVED_INSTANCE_MESSAGE_RESET_DONE)
        }
        setupThemeButtons(view)
        setupResetMessages(view)
    }

    private fun setupContrastPreference() {
        findPreference<SwitchPreferenceCompat>("INCREASED_CONTRAST")?.let {
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, obj ->
                onIncreasedContrastChanged(
                    this,
                    preference,
                    obj
                )
            }
        }
    }

    private fun setupResetMessages(view: View) {
        // Both views must exist in the layout; every later visibility update uses these lateinit
        // fields.
        m_resetMessagesButton = view.findViewById(R.id.display_action_reset_messages)
        m_messagesResetDoneLabel = view.findViewById(R.id.messages_reset_done_label)
        updateMessagesResetViews()
        m_resetMessagesButton.setOnClickListener { onResetMessagesClicked(this, it) }
    }

    private fun updateMessagesResetViews() {
        // Exactly one of the two is visible, and INVISIBLE keeps the hidden one laid out, so the
        // row keeps its size.
        m_resetMessagesButton.visibility = if (messagesResetDone) View.INVISIBLE else View.VISIBLE
        m_messagesResetDoneLabel.visibility = if (messagesResetDone) View.VISIBLE else View.INVISIBLE
    }

    private fun setupSystemFontsPreference() {
        findPreference<SwitchPreferenceCompat>("SYSTEM_FONTS")?.let {
            it.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, obj ->
                onSystemFontsChanged(
                    this,
                    preference,
                    obj
                )
            }
        }
    }


    private fun setupThemeButtons(view: View) {
        // When the flag hides theme settings, both sections are removed with GONE and no theme
        // listeners are attached.
        if (FeatureFlags.isThemeSettingHidden()) {
            view.findViewById<View>(R.id.display_section_third).visibility = View.GONE
            view.findViewById<View>(R.id.display_section_theme).visibility = View.GONE
        } else {
            val lightButton = view.findViewById<RadioButton>(R.id.display_theme_light_button)
            val darkButton = view.findViewById<RadioButton>(R.id.display_theme_dark_button)
            val systemButton = view.findViewById<RadioButton>(R.id.display_theme_system_button)

            val lightImage = view.findViewById<ImageView>(R.id.display_theme_light_image)
            val darkImage = view.findViewById<ImageView>(R.id.display_theme_dark_image)
            val systemImage = view.findViewById<ImageView>(R.id.display_theme_system_image)
            // The current mode checks its radio button and activates its image, while the other
            // two images get alpha 102 on setImageAlpha's 0–255 scale.
            when (PersistentSettings.instance.themeMode) {
                ThemeMode.LIGHT -> {
                    lightButton.setChecked(true)
                    lightImage.setActivated(true)
                    darkImage.setImageAlpha(102)
                    systemImage.setImageAlpha(102)
                }
                ThemeMode.DARK -> {
                    darkButton.setChecked(true)
                    darkImage.setActivated(true)
                    lightImage.setImageAlpha(102)
                    systemImage.setImageAlpha(102)
                }
                ThemeMode.SYSTEM -> {
                    systemButton.setChecked(true)
                    systemImage.setActivated(true)
                    lightImage.setImageAlpha(102)
                    darkImage.setImageAlpha(102)
                }
            }

            // Clicking the mode that is already selected does nothing. Otherwise the mode is
            // stored, the buttons are checked by hand, the theme is applied and the activity is
            // recreated. Without an activity, the mode is still saved but nothing is recreated.
            view.findViewById<LinearLayout>(R.id.display_theme_light_image_wrapper).setOnClickListener { view ->
                if (PersistentSettings.instance.themeMode != ThemeMode.LIGHT) {
                    PersistentSettings.instance.themeMode = ThemeMode.LIGHT
                    lightButton.setChecked(true)
                    darkButton.setChecked(false)
                    systemButton.setChecked(false)
                    activity?.let {
                        ThemeHelper.applyTheme(it)
                        it.recreate()
                    }
                }
            }

            // The same flow as the light option, for DARK.
            view.findViewById<LinearLayout>(R.id.display_theme_dark_image_wrapper).setOnClickListener { view ->
                if (PersistentSettings.instance.themeMode != ThemeMode.DARK) {
                    PersistentSettings.instance.themeMode = ThemeMode.DARK
                    lightButton.setChecked(false)
                    darkButton.setChecked(true)
                    systemButton.setChecked(false)
                    activity?.let {
                        ThemeHelper.applyTheme(it)
                        it.recreate()
                    }
                }
            }
            // The same flow again, for SYSTEM.
            view.findViewById<LinearLayout>(R.id.display_theme_system_image_wrapper).setOnClickListener { view ->
                if (PersistentSettings.instance.themeMode != ThemeMode.SYSTEM) {
                    PersistentSettings.instance.themeMode = ThemeMode.SYSTEM
                    lightButton.setChecked(false)
                    darkButton.setChecked(false)
                    systemButton.setChecked(true)
                    activity?.let {
                        ThemeHelper.applyTheme(it)
                        it.recreate()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key under which messagesResetDone survives recreation.
         */
        private val SAVED_INSTANCE_MESSAGE_RESET_DONE: String = "SAVED_INSTANCE_MESSAGE_RESET_DONE"

        /**
         * The value is cast to Boolean, as a switch preference reports it. Returning false tells
         * the framework not to apply the change itself; instead the value goes to
         * PersistentSettings and the switch is checked by hand before the activity is recreated.
         */
        private fun onIncreasedContrastChanged(BaseSettingFragment: ImpactDisplaySettingFragment, preference: Preference?, value: Any?): Boolean {
            PersistentSettings.instance.isIncreasedContrast = value as Boolean
            (preference as SwitchPreferenceCompat).setChecked(value)
            BaseSettingFragment.activity?.recreate()
            return false
        }

        /**
         * Clears halted contracts and the stored messages and dialogs, then sets the flag and
         * refreshes the views so the done label replaces the button.
         */
        private fun onResetMessagesClicked(impactDisplaySettingFragment: ImpactDisplaySettingFragment, view: View) {
            ControlRegistry.getInstance().clearHaltedContracts()
            SharedPersistentStorage.getInstance().clearMessagesAndDialogs()
            impactDisplaySettingFragment.messagesResetDone = true
            impactDisplaySettingFragment.updateMessagesResetViews()
        }

        /**
         * Follows the contrast handler: it stores the value in PersistentSettings, checks the
         * switch by hand, recreates the activity and returns false, so the framework does not
         * apply the change itself.
         */
        private fun onSystemFontsChanged(BaseSettingFragment: ImpactDisplaySettingFragment, preference: Preference?, value: Any?): Boolean {
            PersistentSettings.instance.setSystemFonts(value as Boolean)
            (preference as SwitchPreferenceCompat).setChecked(value)
            BaseSettingFragment.activity?.recreate()
            return false
        }
    }
}
