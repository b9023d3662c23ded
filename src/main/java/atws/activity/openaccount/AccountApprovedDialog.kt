/*
 * Shows a non-cancelable alert whose custom view holds a message and an app logo, then opens a
 * link when a button is pressed. The message and button labels come from the AlertDialogFragment
 * parameters in the fragment arguments, and the link is read from the same arguments under the
 * "url" key. Button clicks report to this fragment, and the listener set here turns them into
 * either opening the link or dismissing the dialog.
 */
package atws.activity.openaccount

import atws.app.R
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.attrs.AppContext
import atws.shared.activity.orders.ManualCancelTimeDialog
import atws.shared.ui.AlertDialogFragment
import atws.shared.util.ThemeUtil
import control.AppType

class AccountApprovedDialog : AlertDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view: View = layoutInflater.inflate(R.layout.i_account_approved_desktop_message_dialog, null)
        // Button labels that are null produce no button, as the checks below show.
        val params = AlertDialogFragment.DialogParams.fromBundle(requireArguments())
        val positiveText = params.positiveButtonText()
        val negativeText = params.negativeButtonText()
        val url = requireArguments().getString(URL_KEY)
        val alertDialog = AlertDialog.Builder(requireContext())
        view.requireViewById<TextView>(R.id.account_approved_dialog_text).text = params.message()
        // The impact app type picks a dark or light logo to match the current theme; any other app
        // type shows the standard icon.
        view.findViewById<ImageView>(R.id.account_approved_dialog_image)!!.setImageResource(
            if (AppType.impact()) (if (ThemeUtil.isDarkTheme(requireContext())) R.drawable.impact_icon_logo_dark else R.drawable.impact_icon_logo_light)
            else (R.drawable.icon_logo)
        )
        alertDialog.setView(view)
        if (positiveText != null) {
            alertDialog.setPositiveButton(positiveText, this)
        }
        if (negativeText != null) {
            alertDialog.setNegativeButton(negativeText, this)
        }
        // The first callback opens the link and the second dismisses; createButtonListener decides
        // which button triggers each.
        setButtonListener(ManualCancelTimeDialog.createButtonListener({
            url.openUrl()
        }, {
            dialog!!.dismiss()
        }, null))
        return alertDialog.create()
    }

    override fun onCreateFragment(bundle: Bundle?) {
        super.onCreateFragment(bundle)
        // With this off, back presses and outside taps do not close the dialog, so it closes only
        // through its buttons.
        isCancelable = false
    }

    companion object {
        /**
         * Returns the argument key "url" itself, not a link, so callers can store the link where
         * onCreateDialog reads it.
         */
        fun getUrl(): String {
            return URL_KEY
        }

        /**
         * Passes the possibly null string straight on, with true as the second argument.
         */
        private fun String?.openUrl() {
            AppContext.getInstance().openUrl(this, true)
        }

        private const val URL_KEY = "url"
    }
}
