/*
 * Builds the shared login screen that the main and token login activities extend. onCreateContent
 * sets the window bar colors, the layout, the flavor's LoginActLogic helper, the username and
 * password fields and the version prompt. Subclasses supply the layout, the helper, the version
 * text and the actual login(tokens) step. The helper must exist before the username is restored
 * and before dialogs or the login task are handed to it. Lifecycle hooks pass show, hide and
 * dialog creation on to the helper, reset the form when the login subscription's auth flag is set,
 * and cancel autofill once when the activity finishes.
 */
package atws.activity.login;

import app.attrs.AppContext;
import app.attrs.LoginSubscription;

import com.connection.auth2.LoadedTokenDataList;

import login.LoginActLogic;
import login.LoginViewHost;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atws.app.R;
import atws.activity.base.BaseActivity;
import atws.activity.config.LoginOptionsActivity;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.AccessibilityUtil;
import atws.shared.util.BaseUIUtil;
import atws.util.AppUiUtil;

import control.ActivityUtils;
import control.AppType;
import control.ControlRegistry;

import atws.activity.base.ActivityHost;

import tasks.LoginTask;

import utils.Logger;

import common.StringUtils;

public abstract class BaseLoginActivity extends BaseActivity implements ActivityHost, LoginViewHost {
    /**
     * Set by the first cleanupIfFinishing call that sees the activity finishing, so autofill is
     * cancelled once even though both onStop and onDestroy call it.
     */
    public boolean cleanupDone;
    public LoginActLogic loginHelper;
    public EditText usernameField;
    public EditText passwordField;
    /**
     * Loaded in onCreateContent only when getBackgroundResId is non-zero, and released in
     * onDestroy; applyBackgroundColorFilter treats null as a stopped activity and only logs.
     */
    public Drawable backgroundDrawable;
    /**
     * Built on the first request for a filter and reused by every later request.
     */
    public ColorFilter backgroundColorFilter;

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // A subclass can return 0 from getBackgroundResId to skip loading a background, which
        // leaves backgroundDrawable null.
        final int backgroundId = getBackgroundResId();
        if (backgroundId != 0) {
            backgroundDrawable = getBackgroundDrawable(backgroundId);
        }
        enableCustomTitle();

        final Window window = getWindow();
        final int transparentColor = Color.TRANSPARENT;
        window.setNavigationBarColor(transparentColor);
        window.setStatusBarColor(transparentColor);
        setContentView(getLayoutResId());

        // The helper is created after setContentView and before restoreSavedUsername, which calls
        // loginHelper.isValidUsername.
        loginHelper = createLoginHelper();

        usernameField = findViewById(R.id.username_edit);
        // Two filters run on every edit: the helper's username character filter and then a
        // lowercase filter.
        usernameField.setFilters(new InputFilter[]{new LoginActLogic.UsernameCharFilter(), new LoginActLogic.LowercaseInputFilter()});
        passwordField = findViewById(R.id.password_edit);
        // Pressing enter in the password field takes the same path as the login button.
        BaseUIUtil.setEnterKeyRunnable(this, passwordField, this::onLoginRequested);

        restoreSavedUsername();

        View loginVersionPromptView;
        // The impact flavor, unless its feature flag disables it, uses a stamp view from the
        // layout; otherwise the prompt stub is inflated and the click listener goes to its title
        // text, or to the watermark view when the title is absent.
        if (control.AppType.impact() && !control.FeatureFlags.isImpactDisabled()) {
            loginVersionPromptView = getContentView().findViewById(R.id.login_stateful_stamp_view);
        } else {
            ViewStub featureViewStub = getContentView().findViewById(R.id.main_login_version_prompt_stub);
            loginVersionPromptView = AppUiUtil.inflateStubWithGravity(featureViewStub);

            TextView mainLoginFeatureTitleTextView = loginVersionPromptView.findViewById(R.id.main_login_feature_title);
            if (mainLoginFeatureTitleTextView != null) {
                final boolean simEnv = ControlRegistry.isSimulatedEnvironment();
                // In a simulated environment the title shows the active account code instead of
                // the app name.
                mainLoginFeatureTitleTextView.setText(simEnv ? ControlRegistry.resolveActiveAccountCode() : appinfo.AppInfo.getAppName());
                loginVersionPromptView = mainLoginFeatureTitleTextView;
            } else {
                loginVersionPromptView = loginVersionPromptView.findViewById(R.id.main_login_feature_water_mark);
            }
        }
        LoginOptionsActivity.addBackdoorClickListener(loginVersionPromptView);
        // A fixed prefix is joined with the string from BaseUIUtil.getVersionString before the
        // subclass displays it.
        String versionStr = "8.4.905" + BaseUIUtil.getVersionString();
        setVersionText(versionStr);
        ActivityUtils.instance().setAccessibilityInfo(AccessibilityUtil.getAccessibilityInfo(this));
    }
    public abstract void setVersionText(CharSequence versionText);

    /**
     * Method is overridden by subclasses to provide the specific helper
     * @return LoginActLogic instance
     */
    public abstract LoginActLogic createLoginHelper();

    /** Logs in with these stored tokens, or (null) with the form's user and password. */
    public abstract void login(LoadedTokenDataList tokens);

    @Override
    public boolean shouldInitFragments() {
        return false;
    }

    @Override
    public Boolean getEdgeToEdgeDarkOverride() {
        // Every flavor except impact forces TRUE here and in getLightStatusBarOverride; impact
        // returns null.
        return !AppType.impact() ? Boolean.TRUE : null;
    }

    @Override
    public Boolean getLightStatusBarOverride() {
        return !AppType.impact() ? Boolean.TRUE : null;
    }

    @Override
    public boolean applyStatusBarPadding() {
        return false;
    }

    @Override
    public int getThemeRes() {
        return R.style.Theme_LoginActivity;
    }

    /**
     * @return instance of the LoginActivity Layout of the appropriate flavor.
     */
    public abstract int getLayoutResId();

    public void restoreSavedUsername() {
        final PersistentSettings pset = PersistentSettings.instance;
        final String username = pset.getUname();
        final boolean saveUsername = pset.isSaveUsername();
        // The saved name is shown only if saving is on, the name is non-empty and the helper
        // accepts it; in every other case the field is emptied, so a stored name that fails
        // isValidUsername is not shown.
        usernameField.setText((saveUsername && StringUtils.isNotEmpty(username) && loginHelper.isValidUsername(username)) ? username : "");
    }

    public EditText getUsernameField() {
        return usernameField;
    }

    public EditText getPasswordField() {
        return passwordField;
    }

    /**
     * Final entry used by the enter-key handler, so enter and the button both reach onLoginClick.
     */
    public final void onLoginRequested() {
        onLoginClick();
    }

    @Override
    public void onLoginClick() {
        Logger.log("Login clicked.", true);
        ActivityUtils.instance().onLoginClicked();
        Logger.log("Paid login started", true);
        // Passing null makes login use the form's username and password instead of stored tokens.
        login(null);

        // Move the focus to the username field if neither input field has it
        if (!usernameField.hasFocus() && !passwordField.hasFocus()) {
            usernameField.requestFocus();
        }
    }

    public int getBackgroundResId() {
        return R.drawable.login_background_gradient;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // The helper gets the first chance to build the dialog; super is used when there is no
        // helper yet or when it returns null for this id.
        Dialog result = null;
        if (loginHelper != null) {
            result = loginHelper.onCreateDialog(id, args);
        }
        return result != null ? result : super.onCreateDialog(id, args);
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();

        // Any error held by the login subscription is shown each time the screen resumes.
        final LoginSubscription lsub = AppContext.getInstance().getLoginSubscription();
        lsub.showPendingError();

        // When the auth flag is set, the password is wiped, the username reloaded and the flag
        // cleared, so this reset runs once per flag.
        if (lsub.isAuthFlagSet()) {
            passwordField.setText("");
            restoreSavedUsername();
            lsub.setAuthPending(false);
        }

        if (loginHelper != null) {
            loginHelper.onShow();
        }
    }

    @Override
    public void onDestroy() {
        // The drawable and filter references are dropped before cleanup, so a later
        // applyBackgroundColorFilter call only logs a warning.
        backgroundDrawable = null;
        backgroundColorFilter = null;
        cleanupIfFinishing();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Cleanup runs before super.onStop, and the helper is told to hide afterwards.
        cleanupIfFinishing();
        super.onStop();

        if (loginHelper != null) {
            loginHelper.onHide();
        }
    }

    public final void cleanupIfFinishing() {
        // isFinishing tells a real exit apart from a stop caused by going to the background or by
        // a configuration change.
        if (!cleanupDone && isFinishing()) {
            cleanupDone = true;
            BaseUIUtil.cancelAutofill(getActivity());
        }
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);

        // The tablet action bar style is layered over the requested theme only outside the impact
        // flavor and the simulated environment.
        if (!AppType.impact() && !ControlRegistry.isSimulatedEnvironment()) {
            getTheme().applyStyle(R.style.Theme_TwsPlatform_TabletActionBar, true);
        }
    }

    public void startLoginTask(LoginTask loginTask) {
        // Needs loginHelper to be set, which onCreateContent does.
        loginHelper.validateUserCredentials(loginTask);
    }

    public void applyBackgroundColorFilter(boolean applyColorFilter) {
        if (backgroundDrawable != null) {
            if (applyColorFilter) {
                // An existing filter is kept as it is, so repeated calls with true do not replace
                // or stack filters.
                if (backgroundDrawable.getColorFilter() != null) {
                    return;
                } else {
                    if (backgroundColorFilter == null) {
                        // The main screen filter color is drawn over the background with SRC_OVER.
                        backgroundColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.MAIN_SCREEN_BG_COLOR_FILTER), PorterDuff.Mode.SRC_OVER);
                    }
                    backgroundDrawable.setColorFilter(backgroundColorFilter);
                }
            } else {
                if (backgroundDrawable.getColorFilter() != null) {
                    backgroundDrawable.clearColorFilter();
                }
            }
        } else {
            Logger.warn("applyBackgroundColorFilter(...) is called on Login screen, but Activity has been already stopped. It is strange.");
        }
    }

    /** The form's error line: shown with the text, hidden without one. */
    @Override
    public void setErrorText(CharSequence text) {
        TextView errorView = findViewById(R.id.errorMsg);
        if (errorView != null) {
            errorView.setText(text);
            errorView.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** The main login form logs in by user and password and offers live or paper; a hosted form (re-login) does not. */
    @Override
    public boolean isTwsOrHosted() {
        return false;
    }

    @Override public FragmentActivity getFragmentActivity() {
        return this;
    }

    public boolean isLoginScreen() {
        return true;
    }

    public boolean isFullScreen() {
        return true;
    }

    @Override public boolean allowsRoRwSwitch() {
        return false;
    }
}
