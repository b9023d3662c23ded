/*
 * Base full-screen login screen for the impact builds, which HsbcLoginActivity extends. It creates
 * a LoginView as the login helper and stores SSL as on unless the session disables it. On each
 * resume it starts the login flow when no user is logged in, then shows pending errors and runs
 * the startup tasks. Startup errors from other threads are posted to the UI thread before reaching
 * the LoginView.
 */
package atws.impact.login

import atws.app.R
import android.os.Bundle
import android.view.View
import androidx.core.graphics.Insets
import app.attrs.AppContext
import app.attrs.LoginSubscription
import atws.activity.login.BaseMainLoginActivity
import atws.activity.login.LoginViewResolver
import atws.shared.app.AppStartupParamsMgr
import atws.shared.app.StartupTasks
import atws.shared.persistent.PersistentSettings
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.ThemeUtil
import control.AppType
import app.login.LoginView
import common.ErrorInfo
import utils.AppSession

open class ImpactLoginActivity : BaseMainLoginActivity() {

    override fun createLoginHelper(): LoginView = LoginView(this)

    override fun getLayoutResId() = R.layout.login_page_fullscreen

    /**
     * Returns 0 instead of a background resource id.
     */
    override fun getBackgroundResId(): Int = 0

    override fun setVersionText(version: CharSequence?) {
        // do nothing
    }

    fun setProgressVisible(isVisible: Boolean) {
        // do nothing
    }

    override fun restoreSavedUsername() {
        // HSBC builds never refill a saved username.
        if (!AppType.hsbc()) {
            super.restoreSavedUsername()
        }
    }

    override fun getThemeRes() = ThemeUtil.getThemeResId(this)

    override fun createBottomSheet(): TwsBottomSheetDialogFragment = ImpactMaintenanceBottomSheetFragment.create()

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        // Subclasses can turn this into a no-op by overriding setupNavigation.
        setupNavigation(R.id.fullscreen_wrapper_menu_placeholder)

        // SSL is only ever switched on here; when the session disables it, the stored setting is
        // left as it was.
        val sslDisabled = AppSession.instance().isSslDisabled()
        val useSsl = !sslDisabled
        if (!sslDisabled) {
            PersistentSettings.instance.setUseSsl(useSsl)
        }
    }

    override fun applyWindowInsets(parentView: View, insets: Insets, imeInsets: Insets, isExpanded: Boolean) {
        // Insets go to the view that LoginViewResolver picks from the content placeholder and the
        // root, not to the root itself.
        val target = LoginViewResolver.resolve(parentView.findViewById(R.id.wrapper_content_placeholder), parentView)
        super.applyWindowInsets(target, insets, imeInsets, isExpanded)
    }

    override fun onResumeLogic() {
        super.onResumeLogic()

        // Nothing else runs on resume while navigation still has to be set up.
        if (isSetupNavigationNeeded()) return

        if (!AppContext.instance().isLoggedIn()) {
            // Per-user storage is reset before the login flow starts.
            UserPersistentStorage.resetInstance()
            startLoginFlow()
        }

        // The pending error is shown, the pending username cleared and the startup tasks run only
        // when a login helper exists, whether or not a user is logged in.
        if ((loginHelper as LoginView?) != null) {
            val subscription: LoginSubscription = AppContext.instance().loginSubscription()
            subscription.showPendingError()
            clearPendingUsername()
            StartupTasks.execute()
        }
    }

    fun onAccountChanged(reason: ErrorInfo) {
        (loginHelper as LoginView?)?.handleServerReason(reason)
    }

    /**
     * May be called off the main thread. runOnUiThread runs the startup at once when already on
     * the UI thread and queues it otherwise.
     */
    fun postStartup(startupRunnable: Runnable?, serverReason: ErrorInfo?, startupMode: AppStartupParamsMgr.StartupMode) {
        runOnUiThread { runStartup(startupRunnable, serverReason, startupMode) }
    }

    private fun runStartup(startupRunnable: Runnable?, serverReason: ErrorInfo?, startupMode: AppStartupParamsMgr.StartupMode) {
        (loginHelper as LoginView?)?.showLoginError(startupRunnable, serverReason, startupMode)
    }
}
