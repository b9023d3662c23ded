/*
 * Runs the login screen on top of LoginActLogic. At construction it refreshes the paper-trading
 * watermark, applies the startup-mode hints and refreshes the view, then looks up the username and
 * password input layouts and attaches a username check that runs on every edit. Submitting repeats
 * that check before handing the credentials to the base class, unless the callback already carries
 * errors. Login errors are shown on whichever input layout the startup mode picks, and the login
 * button clears the error text before the login starts.
 */
package app.login

import atws.app.R
import common.ErrorInfo
import common.StringUtils
import resources.ResourceStrings
import android.text.Editable
import android.text.Html
import android.view.View
import android.widget.TextView
import atws.shared.app.AppStartupParamsMgr
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.SimpleTextWatcher
import atws.shared.util.BaseUIUtil
import com.google.android.material.textfield.TextInputLayout
import control.ActivityUtils
import control.LoginErrorCode
import login.LoginActLogic
import login.LoginViewHost
import credentials.CredentialsCallback

open class LoginView(provider: LoginViewHost) : LoginActLogic(provider, 2132084557, 2131099711) {

    /**
     * Both layouts stay null until the init block looks them up, and stay null if the host has no
     * such view, so every use goes through ?.
     */
    private var userNameLayout: TextInputLayout? = null
    private var passwordLayout: TextInputLayout? = null

    init {

        // These three calls run before the layout fields are assigned below, so both fields are
        // still null while they run.
        refreshPaperTrading()
        applyLoginHints()
        refreshLoginView()

        userNameLayout = provider.findViewById(R.id.username_layout)
        passwordLayout = provider.findViewById(R.id.password_layout)

        userNameField.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The error is cleared whenever isAllowedUsername returns true for the text, and
                // shown otherwise, on every edit.
                if (isAllowedUsername(s)) {
                    userNameLayout?.error = null
                } else {
                    userNameLayout?.error = ResourceStrings.getString(2132084690)
                }
            }
        })

        // The password reset view is hidden only when the startup parameters ask for it; otherwise
        // it keeps the visibility it already has.
        if (AppStartupParamsMgr.instance().hidePasswordReset()) {
            resetPasswordView.visibility = View.GONE
        }
    }

    /**
     * Being final, this body is always what the call from init runs: the base refresh runs first,
     * and the watermark text set here replaces any text it set.
     */
    final override fun refreshPaperTrading()
    {
        super.refreshPaperTrading()
        watermarkView.text = ResourceStrings.getString(2132085860)
    }

    override fun submitCredentials(callback: CredentialsCallback, saveCredentials: Boolean) {
        // True only for a non-null, non-empty error list; in that case the username is not read
        // and the check is skipped.
        val showAllErrors = callback.getErrors() != null && callback.getErrors().size > 0
        // The text is trimmed before the check, so "  bob " is tested as "bob"; the !! below
        // cannot fail because this branch only runs when showAllErrors is false.
        val username = if (showAllErrors) null else userNameField.text.trim()

        // Validate the username if needed
        if (!showAllErrors && !isAllowedUsername(username!!)) {
            // A rejected username stops here, so the base submitCredentials is never reached.
            callback.reject()
            return
        }

        super.submitCredentials(callback, saveCredentials)
    }

    fun handleServerReason(reason: ErrorInfo) {
        // Only a paper-restricted reason changes anything: the form visibility is recomputed and
        // the paper-trading logon state is stored as 1.
        if (LoginErrorCode.isPaperRestricted(reason)) {
            loginFormVisible = isLoginFormRequired()
            PersistentSettings.instance.setPaperTradingLogonState(1)
        }
    }

    fun applyLoginHints() {
        val mode = AppStartupParamsMgr.startupMode()
        // Nothing changes unless a startup mode exists and it customises the login screen.
        if (mode != null && mode.customizeLoginScreen()) {
            val loginHintTxt = activity.findViewById<TextView>(R.id.login_label_hint_top)
            if (loginHintTxt != null) {
                val hintTxt = mode.loginHint()
                // Each hint label is visible only when its hint text is non-empty; the text is
                // assigned even when it is empty.
                BaseUIUtil.setVisibleOrGone(loginHintTxt, StringUtils.isNotEmpty(hintTxt))
                loginHintTxt.text = hintTxt
            }

            val loginHintTxt2 = activity.findViewById<TextView>(R.id.login_label_hint)
            if (loginHintTxt2 != null) {
                val hintTxt = mode.loginHint2()
                BaseUIUtil.setVisibleOrGone(loginHintTxt2, StringUtils.isNotEmpty(hintTxt))
                loginHintTxt2.text = hintTxt
            }

            // The username_field view follows showLoginLabel() and the login_label view follows
            // showLoginDescription().
            BaseUIUtil.setVisibleOrGone(activity.findViewById(R.id.username_field), mode.showLoginLabel())
            BaseUIUtil.setVisibleOrGone(activity.findViewById(R.id.login_label), mode.showLoginDescription())
        }
    }

    fun showLoginError(runnable: Runnable?, reason: ErrorInfo?, startupMode: AppStartupParamsMgr.StartupMode) {
        // The startup mode decides the target: a username-related reason marks the username
        // layout, and any other reason, including null, marks the password layout.
        val layout = if (startupMode.userNameRelatedError(reason)) userNameLayout else passwordLayout
        // The message is parsed as HTML, so markup in it is rendered rather than shown as text.
        layout?.error = Html.fromHtml(startupMode.loginErrorMsg(reason))

        // The runnable, when given, runs after the error is set.
        runnable?.run()
    }

    override fun onLoginClicked(loginButton: View) {
        // The order is fixed: login start is reported, the previous error text is cleared, and
        // only then is the click handled.
        ActivityUtils.instance().onLoginStart()
        activity.setErrorText(null)
        activity.onLoginClick()
    }
}
