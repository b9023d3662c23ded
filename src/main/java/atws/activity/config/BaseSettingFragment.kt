/*
 * Base for settings screens built by the shared settings builder. onCreatePreferences creates the
 * SettingsLogic and a preference screen filled for the subclass's getSettingScreen value.
 * createDialog maps dialog ids to dialogs, most of them supplied by that logic, and passes unknown
 * ids to the superclass.
 */
package atws.activity.config

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import settings.SettingsLogic
import atws.shared.activity.config.SettingScreen
import atws.shared.app.CertificateDialog
import atws.shared.app.CertificateProvider
import control.ControlRegistry

abstract class BaseSettingFragment : BaseCommonSettingFragment() {
    /**
     * Set only in onCreatePreferences; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var m_logic: SettingsLogic

    companion object {
    }

    override fun createDialog(id: Int, bundle: Bundle?, activity: Activity): Dialog? {
        return when (id) {
            41 -> m_logic.createPrimaryDialog()
            42 -> m_logic.createSecondaryDialog()
            43 -> m_logic.createTertiaryDialog()
            70 -> {
                // Returns no dialog when the connection info or its certificate is null. The cast
                // requires the connection info to implement CertificateProvider.
                val connectionInfo = ControlRegistry.getInstance().connectionHandler.connectionInfo ?: return null
                val cert = (connectionInfo as CertificateProvider).certificate ?: return null
                CertificateDialog(activity, null, cert).apply {
                    setCancelable(true)
                }
            }
            129 -> m_logic.createNoticeDialog(activity)
            132 -> m_logic.createErrorDialog(activity)
            150 -> m_logic.createConfirmDialog(activity)
            220 -> m_logic.createInfoDialog(activity)
            else -> super.createDialog(id, bundle, activity)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        m_logic = SettingsLogic(this)
        val screen = preferenceManager.createPreferenceScreen(preferenceManager.context)
        val settingsBuilder = ControlRegistry.getInstance().settingsBuilder
        // Subclasses may call findPreference only after this super call, because the screen is
        // empty until the builder fills it.
        settingsBuilder.build(preferenceManager.context, screen, getSettingScreen())
        setPreferenceScreen(screen)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setDivider(null)
        // A FinishActivityCallback is registered only when the arguments set this flag. Binding it
        // to viewLifecycleOwner removes it when the view is destroyed.
        arguments?.takeIf { it.getBoolean("SHOULD_FINISH_ACTIVITY_ON_BACK_PRESSED") }?.let {
            activity?.let { activity ->
                activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, FinishActivityCallback(activity))
            }
        }
    }

    abstract fun getSettingScreen(): SettingScreen
}
