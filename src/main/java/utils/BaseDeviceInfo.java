package utils;

import android.os.Build;

/**
 * The device as the login names it to the server (its tag: maker and model) and when it last lost
 * its connection.
 */
public class BaseDeviceInfo {
    private static final BaseDeviceInfo INSTANCE = new BaseDeviceInfo();

    private volatile long m_lastConnectionLost;

    public static BaseDeviceInfo instance() {
        return INSTANCE;
    }

    public String deviceTag() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public void onConnectionLost() {
        m_lastConnectionLost = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "BaseDeviceInfo[" + deviceTag() + ", sdk=" + Build.VERSION.SDK_INT + ", lastConnectionLost="
                + m_lastConnectionLost + "]";
    }
}
