/*
 * Shows the advanced settings screen: preferences inflated from XML, read-only rows with the last
 * farm, the user code and the version, and a send-log row wired to Uploader. Turning the
 * extended-log switch either way flushes ExceptionFormatter before the change is accepted.
 */
package atws.impact.setting

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import atws.shared.log.Uploader
import atws.shared.persistent.PersistentSettings
import atws.shared.util.AccessibilityUtil
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import resources.ResourceStrings
import ui.LabelUtils
import utils.ExceptionFormatter

class ImpactAdvancedSettingFragment : BaseImpactSettingFragment() {

    override fun getLayoutResource(): Int = R.layout.impact_setting_advanced

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Runs the base setup first, so m_logic exists before the XML preferences are added.
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.f_setting_advanced)
        // The listener is attached only if the preference XML has an EXTENDED_LOG switch; a
        // missing key is silently skipped.
        findPreference<SwitchPreferenceCompat>("EXTENDED_LOG")?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, o -> onExtendedLogChanged(preference, o) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LabelUtils.applyStyle(view.findViewById<TextView>(R.id.farmNameLabel))
        view.findViewById<TextView>(R.id.f_setting_farm_name_value).setText(PersistentSettings.instance.lastFarm)
        view.findViewById<TextView>(R.id.f_setting_usercode_value).setText(ConnectionUtils.getUserCode())
        view.findViewById<TextView>(R.id.f_setting_version_value).setText(ResourceStrings.format(R.string.VERSION, PersistentSettings.instance.version + BaseUIUtil.emptyString()))
        onCreateUpload(view)
    }

    private fun onCreateUpload(view: View) {
        val container: View = view.findViewById<View>(R.id.action_send_log)
        AccessibilityUtil.applyAccessibility(container)
        val logTitle = ResourceStrings.getString(R.string.SEND_LOG_TITLE)
        val logSubTitle = ResourceStrings.getString(R.string.SEND_LOG_SUBTITLE)
        // Title and subtitle are joined with a newline into one content description, so the whole
        // row is described by both texts.
        container.setContentDescription(logTitle + "\n" + logSubTitle)

        container.findViewById<ImageView>(R.id.list_item_icon).setImageResource(R.drawable.log_black_144dp)
        container.findViewById<TextView>(R.id.list_item_title).setText(logTitle)
        container.findViewById<TextView>(R.id.list_item_subtitle).setText(logSubTitle)
        // Uploader binds the send-log action to this row using the host activity; requireActivity
        // throws if the fragment is not attached.
        Uploader.bindUploadAction(container, requireActivity(), false)
    }

    companion object {

        /**
         * Returning true lets the preference framework store the new switch value, after the flush
         * has already run.
         */
        private fun onExtendedLogChanged(p: Preference?, o: Any?): Boolean {
            ExceptionFormatter.instance().flush()
            return true
        }
    }
}
