/*
 * Drives a login screen: it looks up the host's user name, password, login button, reset-password
 * link and paper-trading watermark, keeps the paper/live choice in sync with the controller
 * preference, and checks and submits typed or preset credentials through BaseClient. It also
 * stores the second-factor tokens of each user in persistent settings as one encoded string, which
 * readUserTokens, saveUserTokens and removeUserToken share. Static helpers build login sessions
 * from encoded credentials and run paid auto-login once the StartupManager is ready. Nested
 * filters restrict what can be typed into the user name, and a one-time dialog points to input
 * method settings when the default keyboard is not a system app.
 */
package login;

import resources.ResourceStrings;

import app.navigation.ServiceLocator;

import app.ids.ColorIds;
import app.ids.StringIds2;
import app.ids.ViewIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.BaseClient;
import atws.shared.app.StartupManager;
import atws.shared.persistent.LoginModes;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.ui.component.LoginTypeWatermarkView;
import atws.shared.ui.component.MessageDialogs;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipManager;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.LinksUtils;
import atws.shared.util.UserSettings;

import common.SecretKeyHolder;
import common.StringUtils;

import twofactor.AuthToken;

import com.connection.auth2.LoadedToken;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.TokenDebug;
import com.connection.auth2.TokenKeys;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.fix.FixUtils;

import control.AppType;
import control.ControlRegistry;

import profiling.LogSanitizer;

import dialogs.ProgressDialog2;

import credentials.CredentialsCallback;
import credentials.DhAuthCode;
import credentials.SessionTokens;

import resources.Resources2;

import session.KeyProvider;
import session.LoginSession;

import utils.CodecUtils;
import utils.Logger;
import utils.TokenCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Subclasses supply onLoginClicked, which the constructor wires to the login button, so a click
 * reaches the subclass without further setup.
 */
public abstract class LoginActLogic  {

    /**
     * Mirrors the controller's paper trading preference; setPaperTrading writes both, while
     * refreshPaperTrading only recomputes this field and leaves the view as it is.
     */
    public boolean paperTradingAvailable;
    public EditText userNameField;
    public EditText passwordField;
    public final LoginViewHost activity;
    public final int enabledTextResId;
    public final int tintColorResId;

    /**
     * Set from the startup mode: true if the login mode chooser is enabled.
     */
    public boolean loginFormVisible;

    public final View resetPasswordView;
    public final LoginTypeWatermarkView watermarkView;
    public final Button loginButton;
    /**
     * Saved Instance State
     */
    public Bundle savedState;

    /** True if the activity was started for re-login after auto-approval */
    public final boolean autoApprovalRelogin;

    /**
     * The views must exist in the host's layout when this runs, because every final view field is
     * assigned here and the reset-password and login-button views are used at once without null
     * checks.
     */
    public LoginActLogic(LoginViewHost activity, int enabledTextResId, int tintColorResId) {
        this.activity = activity;
        watermarkView = activity.requireViewById(ViewIds.loginTypeWatermark);
        userNameField = activity.findViewById(ViewIds.userName);
        passwordField = activity.findViewById(ViewIds.password);
        loginButton = activity.findViewById(ViewIds.loginButton);

        this.enabledTextResId = enabledTextResId;
        this.tintColorResId = tintColorResId;
        loginButton.setOnClickListener(this::onLoginClicked);

        final boolean isImpact = AppType.impact();
        final boolean isTwsOrHosted = activity.isTwsOrHosted();

        resetPasswordView = activity.findViewById(ViewIds.resetPassword);
        // A TWS or hosted host never shows the reset link; Impact uses GONE so the link takes no
        // layout space, other apps use INVISIBLE so the layout keeps its gap.
        if (isTwsOrHosted) {
            resetPasswordView.setVisibility(isImpact ? View.GONE : View.INVISIBLE);
        } else {
            final String resetPasswordUrl = SharedPersistentStorage.getInstance().getMiscUrlsRaw();

            // A non-empty stored URL makes the link visible and clickable; with no URL the link is
            // hidden the same way as above and a warning is logged.
            if (StringUtils.isNotEmpty(resetPasswordUrl)) {
                resetPasswordView.setVisibility(View.VISIBLE);
                resetPasswordView.setOnClickListener(view -> openResetPasswordUrl(resetPasswordUrl, view));
            } else {
                resetPasswordView.setVisibility(isImpact ? View.GONE : View.INVISIBLE);
                Logger.warning("Reset password url is not available at Login screen.");
            }
        }

        // Computed once here; isLoginFormRequired recomputes the same value from the current
        // startup mode.
        loginFormVisible = shouldShowModeChooser(isTwsOrHosted);

        FragmentActivity parent = activity.getHostActivity();
        // True only when the host activity exists, has an intent and that intent carries the
        // relogin extra set to true; a missing extra counts as false.
        autoApprovalRelogin = parent != null &&
                parent.getIntent() != null &&
                parent.getIntent().getBooleanExtra("atws.app.auto.approval.relogin", false);
    }

    /**
     * Returns a map of 2-nd Authentication tokens read from the persistent settings.
     *
     * @return Map[UserName(String), AuthToken]
     */
    public static Map readUserTokens() {
        // The result is never null; an empty or missing setting gives an empty map.
        final Map res = new HashMap();
        final String tokensStr = PersistentSettings.instance.get2ndFactor();
        if (StringUtils.isEmpty(tokensStr)) {
            return res;
        }

        // The stored string is a list of entries, each an encoded user name and an encoded token
        // joined by the field separator; saveUserTokens writes this same layout.
        final String[] userTokens = tokensStr.split(FixUtils.ENTRY_SEPARATOR);
        for (String nextTokenStr: userTokens) {
            final String[] nameToken = nextTokenStr.split(FixUtils.FIELD_SEPARATOR);
            final String encodedUserName = nameToken.length > 0 ? nameToken[0] : null;
            final String encodedTwoFactorCode = nameToken.length > 1 ? nameToken[1] : null;

            // An entry missing either part is logged and skipped, so one malformed entry does not
            // stop the rest from loading.
            if (!StringUtils.isNotEmpty(encodedUserName) ||
                    !StringUtils.isNotEmpty(encodedTwoFactorCode)) {
                Logger.warning(String.format("LoginActLogic.readUserTokensFromConfig : failed to read from '%s'", nextTokenStr));
                continue;
            }

            AuthToken authToken;
            try {
                // Tokens are decrypted with the key from KeyProvider; a token that fails to decode
                // is logged and skipped, as is one that decodes to AuthToken.EMPTY below.
                authToken = AuthToken.decode(encodedTwoFactorCode, KeyProvider.getKey());
            } catch (Exception e) {
                Logger.error("LoginActLogic.readUserTokensFromConfig", e);
                continue;
            }

            if (StringUtils.isEqual(AuthToken.EMPTY, authToken)) {
                Logger.warning(String.format("LoginActLogic.readUserTokensFromConfig: ignoring empty token '%s(%s)'", authToken, nextTokenStr));
                continue;
            }

            String userName = null;
            try {
                // The user name is reversed in the opposite order from saveUserTokens:
                // token-decode, then scramble the UTF-8 bytes; a failure leaves the name null, so
                // the entry is dropped by the check below.
                userName = new String(CodecUtils.scramble(TokenCodec.decode(encodedUserName).getBytes("UTF-8")));
            } catch (Exception e) {
                Logger.error("LoginActLogic.readUserTokensFromConfig", e);
            }

            if (StringUtils.isNotEmpty(userName)) {
                res.put(userName, authToken);
            }
        }
        return res;
    }

    /**
     * Overwrites the whole stored value, so callers must pass every token to keep; an empty or
     * null map stores an empty string, which readUserTokens reads back as an empty map.
     */
    public static void saveUserTokens(Map tokens) {
        final StringBuilder sb = new StringBuilder();
        if (!StringUtils.isNullOrEmpty(tokens)) {
            for (Object next : tokens.keySet()) {
                try {
                    final String nextUserNameStr = (String) next;
                    // Names are scrambled and then token-encoded, the inverse of the decoding in
                    // readUserTokens; if this step throws, the token is still appended without a
                    // name, and on reading that entry is skipped for having only one field.
                    sb.append(new String(TokenCodec.encode(CodecUtils.scramble(nextUserNameStr.getBytes())), "UTF-8"));
                    sb.append(FixUtils.FIELD_SEPARATOR);
                } catch (Exception e) {
                    Logger.logError(e);
                }

                AuthToken authToken = (AuthToken) tokens.get(next);
                if (authToken != null) {
                    sb.append(authToken.encode());
                }
                // Every entry, the last one included, ends with the entry separator; String.split
                // drops the trailing empty piece when the value is read back.
                sb.append(FixUtils.ENTRY_SEPARATOR);
            }
        }
        PersistentSettings.instance.set2ndFactor(sb.toString());
    }

    /**
     * Removes the stored 2-nd Authentication token of the given user.
     */
    public static void removeUserToken(String userName) {
        if (StringUtils.isEmpty(userName)) {
            return;
        }
        // Read-modify-write of the full token string; the settings are rewritten only when the
        // user actually had a token.
        final Map userTokens = readUserTokens();
        if (!StringUtils.isNullOrEmpty(userTokens) && userTokens.containsKey(userName)) {
            userTokens.remove(userName);
            saveUserTokens(userTokens);
        }
    }

    public void setPaperTrading(boolean paperTradingAvailable) {
        this.paperTradingAvailable = paperTradingAvailable;
        // The controller preference is updated together with the local flag so the two stay equal,
        // and the watermark and button are restyled right away.
        ServiceLocator.getAppState().getController().getPaperTradingPreference().setEnabled(paperTradingAvailable);
        refreshLoginView();
    }

    public void refreshPaperTrading() {
        final AppStartupParamsMgr.StartupMode mode = AppStartupParamsMgr.getStartupMode();
        // A null startup mode counts as chooser enabled, so paper trading then depends only on the
        // controller preference; a mode with the chooser off forces live login.
        this.paperTradingAvailable = (mode == null || mode.loginModeChooserEnabled()) && BaseClient.getInstance().getController().getPaperTradingPreference().isEnabled();
    }

    /**
     * Is paper login shown.
     */
    public boolean isPaperLoginShown() {
        // isRegularLoginShown below is its complement while the form is visible; when
        // loginFormVisible is false both return false.
        return loginFormVisible && isPaperTradingAvailable();
    }

    /**
     * @return true only if paper login is shown and the paper login check passes.
     */
    public boolean isPaperLoginEnabledForTest() {
        // PAPER_LOGIN_CHECK is tested with a null argument, so it must accept null.
        return isPaperLoginShown() && UserSettings.PAPER_LOGIN_CHECK.test(null);
    }

    /**
     * Is live login shown.
     */
    public boolean isRegularLoginShown() {
        return loginFormVisible && !isPaperTradingAvailable();
    }

    public void showTooltip(Tooltip tooltip) {
        activity.showTooltip(tooltip, activity.findViewById(ViewIds.tooltipAnchor));
    }

    public void checkSoftKbAlertDialog() {
        FragmentActivity activity = this.activity.getHostActivity();
        // The secure setting holds the id of the default keyboard, which is then looked up among
        // the enabled input methods to read its application flags.
        final String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        final List<InputMethodInfo> enabledInputMethodList = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList();
        for (InputMethodInfo info : enabledInputMethodList) {
            if (info.getId().equals(id)) {
                // Only a default keyboard without the FLAG_SYSTEM bit triggers the alert; the loop
                // stops at the first id match either way.
                if ((info.getServiceInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Third-party keyboard is set as default.
                    SoftKbAlertDialog.showIfNeeded(activity, id);
                }
                break;
            }
        }
    }

    /**
     * A tintColorResId of 0 turns off tinting altogether: only the text changes and the background
     * tint list is never touched.
     */
    public void updateLoginButton(Button loginButton, boolean paperTradingLogin) {
        final boolean isImpact = AppType.impact();
        int textResId;
        ColorStateList colorStateList = null;
        // Paper login takes the subclass's text and tint resources, the tint resolved against the
        // button's theme; live login uses the shared login text and the Impact or default login
        // tint.
        if (paperTradingLogin) {
            textResId = enabledTextResId;
            if (tintColorResId != 0) {
                colorStateList = ResourcesCompat.getColorStateList(loginButton.getResources(), tintColorResId, loginButton.getContext().getTheme());
            }
        } else {
            textResId = StringIds2.login;
            if (tintColorResId != 0) {
                final int colorResId = isImpact ? ColorIds.impactLoginTint : ColorIds.loginTint;
                colorStateList = BaseUIUtil.getColorStateList(loginButton.getContext(), colorResId);
            }
        }
        loginButton.setText(textResId);
        if (tintColorResId != 0) {
            ViewCompat.setBackgroundTintList(loginButton, colorStateList);
        }
    }

    /**
     * Request User Name and password
     */
    public void validateUserCredentials(final CredentialsCallback callback) {
        // The wrapping callback is passed to submitCredentials with silentLogin false; it checks
        // the session before handing it to the caller's callback.
        submitCredentials(new CredentialsCallback(callback) {
            @Override
            public void onSuccess(LoginSession session) {
                if (LoginSession.shouldIgnore(session)) {
                    return;
                }
                // A session without a user name is rebuilt from the first loaded token, keeping
                // its password, tokens and paper flag; with no token to read the name from, the
                // caller gets onFailure instead.
                if (StringUtils.isEmpty(session.getUserName())) {
                    // Without a user name in the session, take it from the loaded token
                    LoadedToken loadedToken = session.getTokenList() == null ? null : session.getTokenList().first();
                    if (loadedToken == null) {
                        callback.onFailure();
                        return;
                    }

                    session = new LoginSession(
                            loadedToken.getUserName(), session.getPassword(), session.getTokenList(), session.isPaperTrading());
                }
                // The tokens are read here only to log how many users have them, and only when
                // TokenDebug is enabled.
                final Map userTokens = readUserTokens();
                if (!StringUtils.isNullOrEmpty(userTokens) && TokenDebug.isEnabled()) {
                    Logger.debug(String.format("LoginActLogic.validateUserCredentials: has read last 2-nd Auth tokens for %d users", userTokens.size()));
                }
                callback.onSuccess(session);
            }
        }, false);
    }

    public boolean isAutoApprovalRelogin() {
        return autoApprovalRelogin;
    }

    /**
     * Creates the paper/live login tooltip.
     */
    public Tooltip createPaperLiveTooltip(Runnable onClose) {
        // TooltipManager may return null, and the caller then gets null and no close action is
        // set.
        final Tooltip tooltip = TooltipManager.getInstance().create(activity.getActivity(), TooltipType.LOGIN_PAPER_LIVE, Gravity.TOP | Gravity.END);
        if (tooltip != null) {
            tooltip.setOnCloseAction(onClose);
        }
        return tooltip;
    }

    /**
     * Shows the paper trading information.
     */
    public void openPaperTradingInfo() {
        // The first argument picks the Impact or mobile topic; the text comes from the same string
        // resource in both cases.
        UserSettings.showInfo(AppType.impact() ? "impact_paper_trading" : "mobile_paper_trading", ResourceStrings.getString(StringIds2.paperTradingInfo));
    }

    public static void logNetworkInfo(Context context) {
        final NetworkInfo networkInfo = StringUtils.getNetworkInfo(context);
        Logger.log(String.format("NetworkInfo %s", networkInfo != null ? "=" + networkInfo.toString() : " is NOT available"), true);
    }

    public void submitCredentials(CredentialsCallback callback, boolean silentLogin) {
        // Empty preset data means credentials come from the two fields; with preset data the user
        // name is null, the password empty, and the emptiness check below is skipped.
        final boolean isTws = StringUtils.isNullOrEmpty(callback.getPresetData());
        final String userName;
        final String password;
        if (isTws) {
            // Both values are trimmed, so a password made only of spaces counts as empty.
            userName = userNameField.getText().toString().trim();
            password = passwordField.getText().toString().trim();
        } else {
            userName = null;
            password = "";
        }
        final boolean userNameEmpty = StringUtils.isEmpty(userName);
        final boolean passwordEmpty = StringUtils.isEmpty(password);
        // When both fields are empty, only the user name is focused and reported; the caller
        // always gets onFailure and no login is started.
        if (isTws && (userNameEmpty || passwordEmpty)) {
            Logger.warning("Credentials are empty!");
            if (userNameEmpty) {
                userNameField.requestFocus();
                Toast.makeText(activity.getActivity(), StringIds2.userNameEmpty, Toast.LENGTH_SHORT).show();
            } else if (passwordEmpty) {
                passwordField.requestFocus();
                Toast.makeText(activity.getActivity(), StringIds2.passwordEmpty, Toast.LENGTH_SHORT).show();
            }
            callback.onFailure();
        } else {
            // On valid input the keyboard is hidden, and the callback gets the names, password and
            // current paper/live choice before BaseClient starts the login with it.
            BaseUIUtil.hideKeyboard(activity.getActivity(), passwordField.getWindowToken());
            callback.setUserName(userName);
            callback.setPassword(password);
            callback.setPaperTrading(isPaperTradingAvailable());
            BaseClient.getInstance().login(callback);
        }
    }

    /**
     * Create a session for credentials. A temporary LoadedToken is
     * created for it.
     */
    public static LoginSession createSession(final String userCodeRaw,
                                             final String pwdRaw,
                                             final XYZSessionTokenType loginType,
                                             boolean paperTrading) {
        return buildSession(userCodeRaw, pwdRaw, loginType, paperTrading, null);
    }

    /**
     * Create a session for credentials. A temporary LoadedToken is
     * created for it.
     */
    public static LoginSession buildSession(final String userCodeRaw,
                                            final String pwdRaw,
                                            final XYZSessionTokenType loginType,
                                            boolean paperTrading,
                                            final String twoFactorCode) {
        // Both inputs arrive encoded and are decoded with CodecUtils.decode before use.
        final String username = CodecUtils.decode(userCodeRaw);
        final String pwd = CodecUtils.decode(pwdRaw);
        // The decoded password goes only into the key holder that makes the token's byte data and
        // keys; the session itself is built with an empty password.
        final SecretKeyHolder secretKeyHolder = new SecretKeyHolder(pwd, 16);
        final TokenByteData tbd = new TokenByteData(secretKeyHolder.getKeyBytes(), TokenByteData.ENCRYPTION.PC_READY);

        final LoadedToken token = new LoadedToken(username,
                tbd,
                loginType,
                0L,
                16L,
                TokenKeys.create(secretKeyHolder),
                twoFactorCode);
        // The temporary token is the single entry of the list, so session.getTokenList().first()
        // returns it, which validateUserCredentials depends on.
        final LoadedTokenDataList loadedTokenDataList = new LoadedTokenDataList(token);
        return new LoginSession(username, "", loadedTokenDataList, paperTrading);
    }

    public static void tryAutoLogin(final Bundle savedInstanceState, final boolean isTwsOrHosted, final Intent intent, final Consumer<Boolean> autoLoginResultCallback) {
        final StartupManager startupManager = StartupManager.getInstance();
        // With a StartupManager the check is deferred until startup is ready; without one it runs
        // at once on the calling thread; in both cases the callback gets the same boolean.
        if (startupManager != null) {
            startupManager.runWhenReady(() -> deliverAutoLoginResult(autoLoginResultCallback, savedInstanceState, isTwsOrHosted, intent));
        } else {
            final boolean startDashboard = handlePaidAutoLogin(savedInstanceState, isTwsOrHosted, intent);
            autoLoginResultCallback.accept(startDashboard);
        }
    }

    public static boolean handlePaidAutoLogin(Bundle savedInstanceState, boolean isTwsOrHosted, Intent intent) {
        boolean autoStartDashboard = false;
        // Paid auto-login is only tried for a TWS or hosted start with no saved state and no
        // custom startup, so a recreated activity never repeats it.
        if (isTwsOrHosted && savedInstanceState == null && !AppStartupParamsMgr.isCustomStartup()) {
            final SessionTokens sessionTokens = BaseClient.getInstance().getSessionTokens();
            final Bundle extras = intent != null ? intent.getExtras() : null;
            final boolean paidAutoLoginEnabled = extras != null && StringUtils.isEqual(extras.getBoolean("atws.paid.auto.login"), true);
            final String paidAutoLoginCredentials = extras != null ? extras.getString("atws.paid.auto.login.credentials") : null;
            final String paidAutoLoginToken = extras != null ? extras.getString("atws.paid.auto.login.token") : null;
            // Bundle.getLong gives 0 when the key is missing, so the flag is always a value here
            // and the type comes from byXyzMaskId.
            final Long paidAutoLoginTokenTypeFlag = extras != null ? extras.getLong("atws.paid.auto.login.token.type.flag") : null;
            final XYZSessionTokenType paidAutoLoginTokenType = paidAutoLoginTokenTypeFlag != null ? XYZSessionTokenType.byXyzMaskId(paidAutoLoginTokenTypeFlag) : null;
            // The branches are tried in order: explicit encoded credentials and token with a known
            // type first, then restoring the current session's access, then a Zenith key
            // handshake; the first that applies sets the result to true.
            if (paidAutoLoginEnabled && StringUtils.isNotEmpty(paidAutoLoginCredentials) && StringUtils.isNotEmpty(paidAutoLoginToken) && paidAutoLoginTokenType != null) {
                // Paper trading follows the persisted setting, not the current screen choice.
                final LoginSession session = createSession(paidAutoLoginCredentials, paidAutoLoginToken, paidAutoLoginTokenType, PersistentSettings.instance.isPaperTrading());
                // The decoded user name is passed through LogSanitizer before logging.
                Logger.log(String.format("Auto-login after free trial registration -> RW access for %s", LogSanitizer.sanitize(CodecUtils.decode(paidAutoLoginCredentials))), true);
                ServiceLocator.setAccountUser(session);
                autoStartDashboard = true;
            } else if (paidAutoLoginEnabled && sessionTokens.canRestoreAccess()) {
                final String userName = PersistentSettings.instance.getUname();
                // Restoring reuses the client's current loaded token and the persisted user name
                // rather than building a new token.
                final LoadedTokenDataList loadedTokenDataList = new LoadedTokenDataList(BaseClient.getInstance().getLoadedToken());
                final LoginSession session = new LoginSession(userName, "", loadedTokenDataList, PersistentSettings.instance.isPaperTrading());
                Logger.log(String.format("Restoring RW access for %s", LogSanitizer.sanitize(userName)), true);
                ServiceLocator.setAccountUser(session);
                autoStartDashboard = true;
            } else if (StringUtils.isEqual(paidAutoLoginTokenType, XYZSessionTokenType.ZENITH_KEY)) {
                // extras cannot be null here, because a non-null token type was read from them;
                // the auth code is used only when present and valid.
                final DhAuthCode authCode = extras.containsKey("atws.paid.auto.login.dh.auth_code")
                        ? (DhAuthCode) extras.getSerializable("atws.paid.auto.login.dh.auth_code") : null;
                if (authCode != null && authCode.isValid()) {
                    ServiceLocator.getAppState().getController().startZenithAuth(authCode);
                    Logger.log("BaseLoginActLogic-> Zenith REST auth started", true);
                    autoStartDashboard = true;
                }
            }
        }
        return autoStartDashboard;
    }

    /**
     * Shared by both paths of tryAutoLogin so deferred and immediate runs give the same result.
     */
    public static void deliverAutoLoginResult(Consumer<Boolean> autoLoginResultCallback, Bundle savedInstanceState, boolean isTwsOrHosted, Intent intent) {
        final boolean startDashboard = handlePaidAutoLogin(savedInstanceState, isTwsOrHosted, intent);
        autoLoginResultCallback.accept(startDashboard);
    }

    /**
     * Opens the reset password url.
     *
     * @param resetPasswordUrlAbs
     * @param view
     */
    public static void openResetPasswordUrl(String resetPasswordUrlAbs, View view) {
        // The view argument is not used; the URL opens through BaseClient with false as the second
        // argument.
        BaseClient.getInstance().openBrowser(resetPasswordUrlAbs, false);
    }

    public abstract void onLoginClicked(View v);

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    /**
     * Returns null for any id without a case below.
     */
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case 87:
                // The LOGIN_NOTICE text has its "${mobileTws}" placeholder replaced before it is
                // shown in a plain text dialog.
                final String restartUrlRaw = Resources2.replacePlaceholder(Resources2.getString(Resources2.LOGIN_NOTICE),
                        "${mobileTws}");
                dialog = BaseUIUtil.createTextDialog(activity.getActivity(),
                        restartUrlRaw,
                        null);
                break;
            case 100:
                // Closing this alert opens the support link.
                Runnable onClose = new Runnable() {
                    @Override
                    public void run() {
                        LinksUtils.openSupportLink();
                    }
                };
                dialog = AlertDialogs.createDialog(activity.getActivity(), onClose, id);
                break;
            case 68:
                dialog = BaseUIUtil.createMessageDialog(activity.getActivity(),
                        StringIds2.loginDialogMessage,
                        null);
                break;
            case 199:
                // Id 199 is the id SoftKbAlertDialog passes to showDialog and to its superclass,
                // and args must come from SoftKbAlertDialog.buildArgs so the input method id is
                // present.
                dialog = SoftKbAlertDialog.createSoftKbAlert(activity.getHostActivity(), args);
                break;
        }
        return dialog;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void refreshLoginView() {
        // The watermark and the button style both follow isPaperTradingLoginEnabled, not just the
        // local flag.
        final boolean paperTradingLogin = isPaperTradingLoginEnabled();
        BaseUIUtil.setVisible(watermarkView, paperTradingLogin);
        watermarkView.update();
        updateLoginButton(loginButton, paperTradingLogin);
    }

    /**
     * Opens the login help.
     */
    public void openHelp(Context context) {
        MessageDialogs.openHelp(context, "lorvavia://auto_help.html");
    }

    /**
     * @return true if paper trading is available
     */
    public boolean isPaperTradingAvailable() {
        return paperTradingAvailable;
    }

    /**
     * Reads isTwsOrHosted again from the host, so a change in startup mode since construction is
     * picked up.
     */
    public boolean isLoginFormRequired() {
        final boolean tws = activity.isTwsOrHosted();
        return shouldShowModeChooser(tws);
    }

    public boolean shouldShowModeChooser(boolean isTwsOrHosted) {
        // TWS or hosted never shows the chooser; otherwise a startup mode that customizes the
        // login screen decides, and without one the chooser is shown.
        if (!isTwsOrHosted) {
            final AppStartupParamsMgr.StartupMode mode = AppStartupParamsMgr.getStartupMode();
            if (mode != null && mode.customizeLoginScreen()) {
                return mode.loginModeChooserEnabled();
            }
            return true;
        }
        return false;
    }

    /**
     * @return true if paper trading login is possible or is already enabled
     */
    public boolean isPaperTradingLoginEnabled() {
        // Parsed as (session active and paper trading status available) or paperTradingAvailable,
        // so the local flag alone is enough to return true.
        return BaseClient.getInstance().isSessionActive() && ControlRegistry.getInstance().getPaperTradingStatus().isAvailable() || paperTradingAvailable;
    }

    /** A stored user name that the form may show again: not empty and accepted by the user name check. */
    public boolean isValidUsername(String loginName) {
        return StringUtils.isNotEmpty(loginName) && isAllowedUsername(loginName);
    }

    public boolean isAllowedUsername(CharSequence loginName) {
        return StringUtils.isEmpty(loginName) || !loginName.toString().contains("@");
    }

    /**
     * The static shown flag is set in onStart and never cleared here, so after the first display
     * showIfNeeded shows no more such alerts for the rest of the process.
     */
    public static class SoftKbAlertDialog extends ProgressDialog2 {
        public final String inputMethodId;
        public static boolean shown = false;

        public SoftKbAlertDialog(Activity activity, String inputMethodId) {
            super(activity, 199);
            this.inputMethodId = inputMethodId;
        }

        public static SoftKbAlertDialog createSoftKbAlert(final Activity activity, Bundle args) {
            // The key must match the one written by buildArgs, or the input method id is null.
            final String inputMethodId = args.getString("TPartySoftKbAlertDialog.inputMethodId");
            final SoftKbAlertDialog res = new SoftKbAlertDialog(activity, inputMethodId);
            res.setTitle(StringIds2.softKeyboardAlertTitle);
            res.setMessageId(StringIds2.softKeyboardAlertMessage);
            res.setCancelButton(ResourceStrings.getString(StringIds2.close), null);
            res.setActionButton(ResourceStrings.getString(StringIds2.settings), res::openInputMethodSettings);
            return res;
        }

        public static Bundle buildArgs(String imId) {
            final Bundle args = new Bundle();
            args.putString("TPartySoftKbAlertDialog.inputMethodId", imId);
            return args;
        }

        public static void showIfNeeded(Activity context, String inputMethodId) {
            if (!shown) {
                context.showDialog(199, SoftKbAlertDialog.buildArgs(inputMethodId));
            }
        }

        public final void openInputMethodSettings() {
            Activity activity = getOwnerActivity();
            if (activity != null) {
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                // Settings are opened only when an owner activity exists and some activity can
                // handle the intent, so devices without that screen do nothing.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            shown = true;
        }

        @Override
        public String getDialogTag() {
            // Appending the input method id gives each keyboard its own dialog tag.
            return super.getDialogTag() + inputMethodId;
        }
    }

    /**
     * Checks one character at a time: in normal mode a character passes when
     * LoginSession.isValidText accepts it as a one-character string, and in alternate mode when
     * isValidChar accepts it.
     */
    public static class UsernameCharFilter extends LoginFilter.UsernameFilterGeneric {
        @Override
        public boolean isAllowed(char c) {
            final boolean alternateMode = LoginModes.isAlternateMode();
            if (!alternateMode && !LoginSession.isValidText(String.valueOf(c))) {
                return false;
            }
            return !alternateMode || LoginSession.isValidChar(c);
        }
    }

    /**
     * Returning null keeps the typed text unchanged; on the first uppercase character the whole
     * inserted range is lowercased, e.g. "aBc" becomes "abc", with any spans copied onto the new
     * text.
     */
    public static class LowercaseInputFilter implements InputFilter {
        @Override
        public CharSequence filter(
                CharSequence source,
                int start,
                int end,
                Spanned dest,
                int dstart,
                int dend) {

            for (int i = start; i < end; i++) {
                if (Character.isUpperCase(source.charAt(i))) {
                    final char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String s = new String(v).toLowerCase();
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(s);
                        TextUtils.copySpansFrom((Spanned) source,
                                start, end, null, sp, 0);
                        return sp;
                    } else {
                        return s;
                    }
                }
            }
            return null;
        }
    }
}
