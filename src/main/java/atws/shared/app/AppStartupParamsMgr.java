package atws.shared.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.navigation.ServiceLocator;

import common.ErrorInfo;

import control.AppType;
import control.LoginErrorCode;
import control.LogoutReason;

import credentials.DhAuthCode;

import utils.Logger;

/**
 * The parameters that a link gave this start (LauncherActivity and DeepLinkHandler apply them):
 * the startup mode that chooses where the application goes after the start (query parameter
 * "startup_mode"), and the mode's own parameters. Without a link there is no startup mode and the
 * application starts as usual.
 */
public class AppStartupParamsMgr {

    /** Whether the mode's screen needs a logged-in session. */
    public enum LoginMode {
        LOGIN_REQUIRED, NO_LOGIN_REQUIRED, NO_LOGIN_REQUIRED_DROP_TO_WELCOME
    }

    public enum StartupMode {
        /** Verify the e-mail address of an application for an account: a web page, no login. */
        EMAIL_VERIFICATION(LoginMode.NO_LOGIN_REQUIRED, false, false, true),
        /** Log in with the authorization code that another app issued. */
        DH_AUTHENTICATION(LoginMode.LOGIN_REQUIRED, true, false, false),
        /** Set up a direct debit: a live, read-write session. */
        DIRECT_DEBIT(LoginMode.LOGIN_REQUIRED, true, true, true),
        /** A promotion notification was tapped: the welcome screen shows the promotion. */
        PROMOTION_NOTIFICATION(LoginMode.NO_LOGIN_REQUIRED_DROP_TO_WELCOME, false, false, true);

        private final LoginMode m_loginMode;
        private final boolean m_liveModeRequire;
        private final boolean m_rwModeRequire;
        private final boolean m_autoLoginAllowed;

        StartupMode(LoginMode loginMode, boolean liveModeRequire, boolean rwModeRequire, boolean autoLoginAllowed) {
            m_loginMode = loginMode;
            m_liveModeRequire = liveModeRequire;
            m_rwModeRequire = rwModeRequire;
            m_autoLoginAllowed = autoLoginAllowed;
        }

        public LoginMode loginMode() {
            return m_loginMode;
        }

        public boolean liveModeRequire() {
            return m_liveModeRequire;
        }

        public boolean rwModeRequire() {
            return m_rwModeRequire;
        }

        public boolean autoLoginAllowed() {
            return m_autoLoginAllowed;
        }

        /** A link of this mode that comes while a session runs starts a new session (another user's code). */
        public boolean logoutOnDuplicateRun() {
            return this == DH_AUTHENTICATION;
        }

        /** Why the session ends when this mode makes it end: to log in again. */
        public LogoutReason logoutState() {
            return LogoutReason.LOGIN;
        }

        /** The mode's params are dropped when the web page container that shows it (no login) closes. */
        public boolean resetOnCommonWebappContainerClose() {
            return m_loginMode == LoginMode.NO_LOGIN_REQUIRED;
        }

        /** The login screen is started again for the mode, so that it shows the mode's login. */
        public boolean restartLoginActivity() {
            return m_loginMode == LoginMode.LOGIN_REQUIRED;
        }

        /** The mode shows its screen over the usual start (login or welcome) instead of replacing it. */
        public boolean handlesInAppNotification() {
            return this == PROMOTION_NOTIFICATION;
        }

        /** The mode decides whether the login screen offers the live/paper choice. */
        public boolean customizeLoginScreen() {
            return m_liveModeRequire;
        }

        public boolean loginModeChooserEnabled() {
            return !m_liveModeRequire;
        }

        /** The link's hints over the login form (above it, and under its title): why the mode asks to log in. */
        public String loginHint() {
            return instance().m_params.get("login_hint");
        }

        public String loginHint2() {
            return instance().m_params.get("login_hint2");
        }

        /** The user name field shows unless the link gives the user name itself. */
        public boolean showLoginLabel() {
            return !"false".equalsIgnoreCase(instance().m_params.get("show_login_label"));
        }

        /** The form's description shows when the link gives no hint of its own. */
        public boolean showLoginDescription() {
            return Logger.isEmpty(loginHint());
        }

        /** A refusal about the user (account type, paper mapping, e-mail) rather than the password. */
        public boolean userNameRelatedError(ErrorInfo reason) {
            return reason != null && reason.getCode() != LoginErrorCode.INVALID_CREDENTIALS.getCode()
                    && reason.getCode() >= LoginErrorCode.PROD_PAPER_INVALID.getCode()
                    && reason.getCode() <= LoginErrorCode.UNCONFIRMED_EMAIL.getCode();
        }

        /** The refusal's text (HTML: it may link to its help page); without a reason, the invalid credentials text. */
        public String loginErrorMsg(ErrorInfo reason) {
            return reason != null ? reason.getText() : LoginErrorCode.INVALID_CREDENTIALS.getText();
        }

        public String codeName() {
            return name().toLowerCase();
        }

        static StartupMode byCodeName(String codeName) {
            for (StartupMode mode : values()) {
                if (mode.codeName().equalsIgnoreCase(codeName)) {
                    return mode;
                }
            }
            return null;
        }

        /** Goes on to the mode's screen: the application's navigation maps the startup link to it. */
        public void proceedInMode(Activity activity) {
            proceedInMode(activity, null);
        }

        /** action: what the screen that proceeds does itself for the mode (the welcome screen's promotion). */
        public void proceedInMode(Activity activity, Runnable action) {
            if (action != null) {
                action.run();
                return;
            }
            Uri uri = instance().m_uri;
            Intent intent = uri != null ? ServiceLocator.getPageIntentFactory().createUriIntent(activity, uri) : null;
            if (intent != null) {
                activity.startActivity(intent);
            } else {
                Logger.warning("AppStartupParamsMgr: nothing to open for " + this);
            }
        }
    }

    /** The parameters of the link. */
    public static class Params {
        private final Map<String, String> m_values;

        Params(Map<String, String> values) {
            m_values = values;
        }

        public String get(String key) {
            return m_values.get(key);
        }

        public boolean isImpactEmailVerification() {
            return AppType.impact() && instance().m_mode == StartupMode.EMAIL_VERIFICATION;
        }
    }

    private static final AppStartupParamsMgr s_instance = new AppStartupParamsMgr();

    private final Set<String> m_shownPromotions = new HashSet<>();
    private volatile StartupMode m_mode;
    private volatile Uri m_uri;
    private volatile Params m_params = new Params(Collections.emptyMap());

    public static AppStartupParamsMgr instance() {
        return s_instance;
    }

    /** Takes the startup mode and parameters of a link; a link without a known mode only adds parameters. */
    public void applyUri(Uri uri, Map<String, String> params) {
        Map<String, String> values = new HashMap<>(params);
        StartupMode mode = StartupMode.byCodeName(values.get("startup_mode"));
        Logger.log("AppStartupParamsMgr.applyUri " + uri + " mode=" + mode, true);
        m_uri = uri;
        m_params = new Params(values);
        if (mode != null) {
            m_mode = mode;
        }
    }

    public static StartupMode startupMode() {
        return s_instance.m_mode;
    }

    public static StartupMode getStartupMode() {
        return startupMode();
    }

    public static StartupMode getCurrentStartupMode() {
        return startupMode();
    }

    public static boolean isStartupModeActive(StartupMode mode) {
        return mode != null && startupMode() == mode;
    }

    public static boolean isStartupMode(StartupMode mode) {
        return isStartupModeActive(mode);
    }

    /** Started for a mode rather than as usual. */
    public static boolean isCustomStartup() {
        return startupMode() != null;
    }

    public static boolean hasPendingParams() {
        return s_instance.m_uri != null;
    }

    /** Back on the login screen leaves the application when it was started for a mode. */
    public static boolean shouldExitOnBack() {
        return isCustomStartup();
    }

    public static Params getParams() {
        return s_instance.m_params;
    }

    /** The mode was handled: the next start (or screen) goes as usual. */
    public static void clearStartupParams() {
        s_instance.m_mode = null;
        s_instance.m_uri = null;
        s_instance.m_params = new Params(Collections.emptyMap());
    }

    public static void reset() {
        clearStartupParams();
    }

    /** A promotion is shown once in a run. */
    public static boolean isPromotionAllowed(String promoKey) {
        synchronized (s_instance.m_shownPromotions) {
            return s_instance.m_shownPromotions.add(promoKey);
        }
    }

    /** The authorization code (and its region) that the link carries for DH_AUTHENTICATION. */
    public DhAuthCode dhAuthCode() {
        return new DhAuthCode(m_params.get("code"), m_params.get("region"));
    }

    /** The link asks the login screen not to offer the password reset. */
    public boolean hidePasswordReset() {
        return "true".equalsIgnoreCase(m_params.get("hide_password_reset"));
    }

    /** The mode's subject, such as the account of a direct debit. */
    public String getStartupData() {
        return m_params.get("data");
    }

    /** The parameters of an app-open link, handed to the screen that the link opens. */
    public Map<String, String> appOpenParams() {
        return Collections.unmodifiableMap(m_params.m_values);
    }
}
