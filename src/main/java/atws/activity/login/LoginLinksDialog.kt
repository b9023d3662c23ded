/*
 * A bottom sheet on the login screen that offers up to two links: continue a signup application,
 * and recover a forgotten username. Each link is shown only under its own condition. A click goes
 * through a companion method that performs the action and then cancels the dialog. The
 * constructor's activity is kept because signup launching needs it.
 */
package atws.activity.login

import atws.app.R
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import atws.shared.app.BaseClient
import atws.shared.persistent.SharedPersistentStorage
import atws.shared.ui.BaseBottomSheetDialog
import atws.shared.ui.component.LinkTextView
import atws.shared.util.BaseUIUtil
import atws.shared.util.LinksUtils
import control.AppType
import resources.ResourceStrings
import login.LoginController
import startup.StartupLauncher

class LoginLinksDialog(val activity: Activity) : BaseBottomSheetDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_links_dialog)

        // The non-null assertion requires the layout to contain this view, and it throws
        // otherwise.
        val tvSignup = findViewById<LinkTextView>(R.id.loginSignup)!!
        if (LoginController.isSignupAvailable()) {
            tvSignup.visibility = View.VISIBLE
            // The text is stored as spannable so the markup produced by fromHtml is kept.
            tvSignup.setText(BaseUIUtil.fromHtml(ResourceStrings.getString(R.string.CONTINUE_SIGNUP_MESSAGE)), TextView.BufferType.SPANNABLE)
            tvSignup.setClickAction({
                startSignupApplication(this)
            }, true)
        } else {
            tvSignup.visibility = View.GONE
        }

        val tvForgot = findViewById<LinkTextView>(R.id.loginForgot)!!
        // For hsbc app types the link is hidden. Otherwise it keeps the visibility it has in the
        // layout.
        if (!AppType.hsbc()) {
            tvForgot.setText(BaseUIUtil.fromHtml(ResourceStrings.getString(R.string.FORGOT_USER_MESSAGE)), TextView.BufferType.SPANNABLE)
            tvForgot.setClickAction({
                onForgotUsername(this)
            }, true)
        } else {
            tvForgot.visibility = View.GONE
        }
    }

    companion object{
        @JvmStatic
        fun onForgotUsername(dialog: LoginLinksDialog) {
            // The browser opens only when the stored URL is neither null nor empty. The dialog is
            // cancelled in both cases.
            val url: String? = SharedPersistentStorage.getInstance().getMiscUrlsRaw()
            if (!url.isNullOrEmpty()) {
                BaseClient.getInstance().openBrowser(url, false)
            }
            dialog.cancel()
        }

        @JvmStatic
        fun startSignupApplication(dialog: LoginLinksDialog) {
            StartupLauncher.startSignup(dialog.activity, LinksUtils.TwsSignupType.ContinueApplication)
            dialog.cancel()
        }
    }
}
