package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Optional;

import atws.shared.app.BaseApp;
import session.LoginSession;

/**
 * The running app as a whole: its build (version, debuggable or release), the device, and the
 * user's session (active while the user is logged in).
 */
public final class AppSession {

    private static AppSession s_instance;

    private final Context m_context;

    private AppSession(Context context) {
        m_context = context;
    }

    public static synchronized AppSession instance() {
        if (s_instance == null) {
            s_instance = new AppSession(BaseApp.instance());
        }
        return s_instance;
    }

    public static AppSession getInstance() {
        return instance();
    }

    public static AppSession current() {
        return instance();
    }

    /** The session when one has been made. */
    public static synchronized Optional<AppSession> holder() {
        return Optional.ofNullable(s_instance);
    }

    /** Forgets the session: the next call makes it again. */
    public void reset() {
        synchronized (AppSession.class) {
            if (s_instance == this) {
                s_instance = null;
            }
        }
    }

    public static boolean isEnabled() {
        return BaseApp.instance() != null;
    }

    // ---- the build

    public String getVersion() {
        try {
            return m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The build's version code, as text. */
    public String buildId() {
        try {
            return String.valueOf(m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String buildVersion() {
        return buildId();
    }

    public boolean isDebugBuild() {
        return (m_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDebug() {
        return isDebugBuild();
    }

    /** Debug actions (the debug hot keys of the page menu) are offered: a debug build. */
    public boolean isDebugAllowed() {
        return isDebugBuild();
    }

    public boolean isDebugMode() {
        return isDebugBuild();
    }

    public boolean isDevBuild() {
        return isDebugBuild();
    }

    public boolean isInternalBuild() {
        return isDebugBuild();
    }

    /** The session may run without SSL: only an internal build whose platform lets it talk plain traffic. */
    public boolean isSslDisabled() {
        return isInternalBuild() && isCleartextAllowed();
    }

    public boolean isStrictMode() {
        return isDebugBuild();
    }

    public boolean isRelease() {
        return !isDebugBuild();
    }

    public boolean isLoggingEnabled() {
        return Logger.isDebugEnabled();
    }

    public boolean isExtendedLogging() {
        return Logger.extLogEnabled();
    }

    /** The platform lets this app talk plain (not TLS) HTTP. */
    public boolean isCleartextAllowed() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /** The operating system and its release. */
    public String osName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getHardwareInfo() {
        return getManufacturer() + " " + getModel();
    }

    /**
     * The key that encrypts stored tokens where the Android key store can't: made at random once per
     * install and kept in the app's private preferences.
     */
    public synchronized String getFallbackKey() {
        SharedPreferences prefs = m_context.getSharedPreferences("app_session", Context.MODE_PRIVATE);
        String key = prefs.getString("fallback_key", null);
        if (key == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("fallback_key", key).apply();
        }
        return key;
    }

    // ---- the user's session

    public boolean isActive() {
        return !LoginSession.isFailed(LoginSession.current);
    }

    public boolean isSessionActive() {
        return isActive();
    }

    public boolean isAvailable() {
        return isActive();
    }

    public String getUserName() {
        LoginSession session = LoginSession.current;
        return session != null ? session.getUserName() : null;
    }
}
