package control;

import utils.Logger;

/**
 * Where the session's connection events reach the screens' side: the connection was reset or
 * dropped with a reason, a login went out, the session tag changed, a read-write switch was asked
 * for. It keeps the last of each so that a screen that opens later can show it.
 */
public class ActivityUtils {
    private static final ActivityUtils INSTANCE = new ActivityUtils();

    private volatile String m_disconnectReason;
    private volatile String m_sessionTag;
    private volatile boolean m_switchToRw;
    private volatile String m_accessibilityInfo;

    public static ActivityUtils instance() {
        return INSTANCE;
    }

    /** A new connection replaces the old one: the old one's drop reason no longer applies. */
    public void onConnectionReset() {
        m_disconnectReason = null;
    }

    /** The accessibility services on while the login screen shows (the login reports them). */
    public void setAccessibilityInfo(String info) {
        m_accessibilityInfo = info;
    }

    public String getAccessibilityInfo() {
        return m_accessibilityInfo;
    }

    /** The login button was pressed. */
    public void onLoginClicked() {
        onLoginStart();
    }

    /** The user asked to log in: a drop reason of the connection before no longer applies. */
    public void onLoginStart() {
        m_disconnectReason = null;
        Logger.log("login started", true);
    }

    public void onDisconnectError(String reason) {
        m_disconnectReason = reason;
        Logger.log("connection dropped: " + reason, true);
    }

    private volatile boolean m_fingerprintUsed;

    /** The user confirmed with a fingerprint in this session. */
    public void setFingerprintUsed(boolean used) {
        m_fingerprintUsed = used;
    }

    public void setSwitchToRw(boolean switchToRw) {
        m_switchToRw = switchToRw;
    }

    public void onLoginSent(boolean reject, long authMask, boolean hasDeviceId) {
        Logger.log("login sent: reject=" + reject + ", mask=" + authMask + ", deviceId=" + hasDeviceId
                + ", switchToRw=" + m_switchToRw, true);
    }

    public void onSessionTagChanged(String sessionTag) {
        m_sessionTag = sessionTag;
    }

    @Override
    public String toString() {
        return "ActivityUtils[disconnectReason=" + m_disconnectReason + ", sessionTag=" + m_sessionTag + ", switchToRw="
                + m_switchToRw + "]";
    }
}
