/*
 * Shows a bottom sheet asking the user to switch from SMS to app-based sign-in and routes Activate
 * to one of four destinations chosen by feature flag and account recovery state. A single sheet is
 * kept per fragment manager under one tag; callers either attach a Runnable to an already shown
 * sheet or show one and attach it. The Runnable runs when the sheet is closed by Activate, by
 * Cancel, or by being cancelled. On resume the sheet dismisses itself once the client no longer
 * wants the prompt shown.
 */
package atws.activity.lorvavia

import atws.app.R
import control.ControlRegistry
import account.RecoveryPolicy
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.activity.lorvavia.enableuser.LorvaViaEnableUserActivity
import atws.activity.lorvavia.enableuser.LorvaViaRecoveryActivity
import atws.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity
import atws.shared.app.BaseClient
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.AtwsIconUtil
import control.FeatureFlags
import help.HelpLauncher
import resources.ResourceStrings

/**
 * Prompts the user to move from SMS to LorvaVia. The attached callback runs when the sheet is closed
 * by either button or by cancel.
 */
class SMSToLorvaViaBottomSheet : TwsBottomSheetDialogFragment() {
    /**
     * Task run on close; held in the fragment instance, so it is null after the sheet is recreated
     * until a caller sets it again through the companion methods.
     */
    private var callback: Runnable? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        val view = inflater.inflate(R.layout.lorvavia_sms_to_lorvavia_bottom_sheet, null)

        val btnActivate: Button? = view.findViewById(R.id.btn_enable)
        btnActivate?.setOnClickListener {
            // Activation starts before the callback runs and the sheet is dismissed; dismiss does
            // not go through onCancel, so the callback runs once for this path.
            navigateToActivation()
            invokeCallback()
            dismiss()
        }

        val btnCancel: Button? = view.findViewById(R.id.btn_cancel)
        btnCancel?.setOnClickListener {
            invokeCallback()
            dismiss()
        }

        val lorvavia_sms_to_lorvavia_info: TextView = view.findViewById(R.id.lorvavia_sms_to_lorvavia_info)
        lorvavia_sms_to_lorvavia_info.setText(ResourceStrings.formatString(
                R.string.SMS_TO_LORVAVIA_INFO,
                "\${companyNameShort}",
                "\${keyApp}"))

        val iconView: ImageView = view.findViewById(R.id.lorvavia_sign_icon_content)
        iconView.setImageResource(AtwsIconUtil.getIconRes())

        return view
    }

    private fun invokeCallback() {
        if (callback != null) {
            callback?.run()
        }
    }

    fun navigateToActivation() {
        // Checked in priority order: feature flag, then changed UUID, then allowed recovery, else
        // plain enablement. For example, with the flag off, UUID changed and recovery allowed, the
        // UUID recovery screen is opened.
        val uuidChanged = PersistentSettings.instance.isUuidChanged
        val isRecoveryAllowed = RecoveryPolicy.isRecoveryAllowed(false)
        val v1Feature = FeatureFlags.isFeatureEnabled(ControlRegistry.getInstance().account()?.info?.id)
        if (v1Feature) {
            HelpLauncher.openHelp()
        } else if (uuidChanged) {
            startActivity(LorvaViaUuidRecoveryActivity.createIntent(activity, true))
        } else if (isRecoveryAllowed) {
            startActivity(LorvaViaRecoveryActivity.createIntent(activity, true))
        } else {
            startActivity(Intent(activity, LorvaViaEnableUserActivity::class.java))
        }
    }

    /**
     * Back press or outside tap closes through here, so the callback also runs when neither button
     * is used.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        invokeCallback()
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, e.g. returning from the activation screen, so a stale prompt
        // closes itself.
        if (!BaseClient.instance().shouldShowSmsToLorvaViaPrompt()) {
            dismiss()
        }
    }

    companion object {
        private val TAG: String = "SMS_TO_LORVAVIA_BOTTOM_SHEET"

        /**
         * Returns false and does nothing when no sheet with this tag is present; otherwise
         * replaces its callback.
         */
        fun attachTaskIfShown(fragmentManager: FragmentManager, task: Runnable): Boolean {
            val sheet = fragmentManager.findFragmentByTag(TAG) as SMSToLorvaViaBottomSheet?
            return if (sheet != null) {
                sheet.callback = task
                true
            } else false
        }

        fun showWithTask(fragmentManager: FragmentManager, task: Runnable) {
            // Reuses an existing sheet instead of stacking a second one; either way the given task
            // becomes the only callback.
            var sheet = fragmentManager.findFragmentByTag(TAG) as SMSToLorvaViaBottomSheet?
            if (sheet == null) {
                sheet = SMSToLorvaViaBottomSheet()
                sheet.show(fragmentManager, TAG)
            }
            sheet.callback = task
        }
    }
}
