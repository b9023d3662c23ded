/*
 * Supplies static helpers for telemetry: one low-priority named thread runs submitted tasks, and
 * the JSON builders fill a device section with product mode, language, device, platform, version
 * and account hint. createInterruptMessage builds a fixed process_interrupt object and passes JSON
 * failures on unchecked. isReady is the only instance method; it checks that ControlRegistry is
 * both connected and logged in.
 */
package control;

import atws.shared.app.BaseClient;

import utils.Logger;

import connection.ConnectionAccount;

import login.MaintenanceManager;

import session.LoginSession;

import threads.NamedThread;

import utils.AppSession;
import utils.J2EEUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TelemetryUtils {
    /**
     * With a single thread, tasks run one at a time in the order submitted; that thread comes from
     * newThread.
     */
    public static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> newThread(runnable));

    public static ControlRegistry getAppInstance() {
        return ControlRegistry.getInstance();
    }

    public static void execute(Runnable r) {
        SCHEDULER.execute(r);
    }

    public static Thread newThread(Runnable runnable) {
        Thread t = new NamedThread(runnable, "TelemetryManager");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }

    public boolean isReady() {
        ControlRegistry cr = getAppInstance();
        return cr.isConnected() && cr.isLoggedIn();
    }

    public static void putVersion(JSONObject json) throws JSONException {
        json.put("version", AppSession.getInstance().getVersion());
    }

    public static void putDeviceSection(JSONObject json, String section, boolean putAlias) throws JSONException {
        JSONObject device = new JSONObject();
        ConnectionAccount ca = BaseClient.getInstance().getAuthListener();
        LoginSession ls = ca != null ? ca.getLoginSession() : null;
        // prod is 0 for paper and 1 otherwise; the login session decides when there is one, else
        // the global J2EEUtils flag.
        device.put("prod", (ls != null ? ls.isPaper() : J2EEUtils.isPaper()) ? 0 : 1);
        device.put("lang", getLanguage());
        device.put("device", getDeviceName());
        device.put("platform", getAppName());
        device.put("os", "aos");
        String userAlias;
        // The alias is added only when the caller asks for it, a login session exists and its
        // alias is not empty.
        if (putAlias && ls != null && Logger.isNotEmpty(userAlias = ls.getUserAlias())) {
            device.put("user_alias", userAlias);
        }
        putVersion(device);
        device.put("wb_id", getAppInstance().getAccountIdHint());
        json.put(section, device);
    }

    public static void putDeviceInfo(JSONObject json, boolean putAlias) throws JSONException {
        putDeviceSection(json, "device_info", putAlias);
    }

    public static String getLanguage() {
        return MaintenanceManager.getLanguage();
    }

    /**
     * For app name A, manufacturer M and model Z the result is "A:MZ".
     */
    public static String getDeviceName() {
        AppSession sess = AppSession.getInstance();
        // Manufacturer and model are joined without a separator; null parts become whatever
        // Logger.notNull returns.
        return getAppName() + ':' + Logger.notNull(sess.getManufacturer()) + Logger.notNull(sess.getModel());
    }

    public static String getAppName() {
        return AppType.currentApp().nameForExternalService(AppServiceType.TELEMETRY);
    }

    public static JSONObject createInterruptMessage(String e) {
        try {
            return new JSONObject().put("a", "process_interrupt").put("c", e).put("reason", "WindowClose");
        } catch (JSONException e1) {
            // Java infers rethrow's type parameter as RuntimeException here, so the JSONException
            // leaves unwrapped with no throws clause. The throw keyword is there only for the
            // compiler, since rethrow never returns.
            throw rethrow(e1);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
