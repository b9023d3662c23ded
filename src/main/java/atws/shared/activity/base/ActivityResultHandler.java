package atws.shared.activity.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import atws.shared.app.BaseApp;
import atws.shared.util.ColumnSpec;

import control.ControlRegistry;

import utils.Logger;

/**
 * The read-only / read-write switch of a screen. Some actions (orders, transfers, settings of the
 * account ...) need a read-write session; in a read-only one the switch first asks the user to log
 * in with full access, and runs the action when a screen of the app shows again with a read-write
 * session. A screen's handler continues its own action in handleResult (or processResult,
 * handleIntent, handleSwitch) with the extras it asked the switch with.
 */
public class ActivityResultHandler {

    /** The screen that logs in with full access. */
    public static final String FULL_ACCESS_LOGIN = "atws.activity.login.FullAccessLoginActivity";

    private static Pending s_pending;
    private static boolean s_callbacksRegistered;

    private final Object m_host;
    private Object m_pendingRecord;
    private boolean m_destroyed;

    public ActivityResultHandler(Object host) {
        m_host = host;
    }

    // ---- the session ----

    public static boolean isReadOnly() {
        return ControlRegistry.getInstance().getSessionTracker().isReadOnly();
    }

    private static Activity activityOf(Object o) {
        if (o instanceof Fragment) {
            return ((Fragment) o).getActivity();
        }
        Object c = o;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (o instanceof atws.activity.base.ActivityCallbacks) {
            return ((atws.activity.base.ActivityCallbacks) o).getActivity();
        }
        return null;
    }

    /**
     * Runs action with context now in a read-write session; else logs in with full access first.
     */
    public static void runWithContext(Context context, ColumnSpec<Context> action) {
        if (!isReadOnly()) {
            action.run(context);
        } else {
            requestFullAccess(activityOf(context), new Pending(null, null, action));
        }
    }

    public static void runWithContext(Context context, Object reason, ColumnSpec<Context> action) {
        runWithContext(context, action);
    }

    public static void executeWithContext(Context context, ColumnSpec<Context> action) {
        runWithContext(context, action);
    }

    public static void withContext(Context context, ColumnSpec<Context> action) {
        runWithContext(context, action);
    }

    public static void runWithActivity(Context context, ColumnSpec<Context> action) {
        runWithContext(context, action);
    }

    public static void runAction(Context context, Object reason, ColumnSpec<Context> action) {
        runWithContext(context, action);
    }

    public static void runWithCheck(Context context, Object reason, ColumnSpec<Context> action, Object onCancel, Object extra) {
        runWithContext(context, action);
    }

    public static void authenticate(Context context, Object reason, ColumnSpec<Context> action, Object onCancel, Object extra) {
        runWithContext(context, action);
    }

    public static void launch(Context context, Intent intent, Object reason) {
        runWithContext(context, c -> c.startActivity(intent));
    }

    public static void start(Context context, Intent intent, Object reason) {
        launch(context, intent, reason);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        runWithContext(activity, c -> {
            Activity a = activityOf(c);
            if (a != null) {
                a.startActivityForResult(intent, requestCode);
            } else {
                c.startActivity(intent);
            }
        });
    }

    private static void requestFullAccess(Activity activity, Pending pending) {
        if (activity == null) {
            Logger.warning("RoRwSwitch: no activity to log in with full access from");
            return;
        }
        s_pending = pending;
        registerCallbacks();
        Intent login = new Intent().setClassName(activity, FULL_ACCESS_LOGIN);
        try {
            activity.startActivity(login);
        } catch (RuntimeException e) {
            s_pending = null;
            Logger.err("RoRwSwitch: can't open the full access login", e);
        }
    }

    /**
     * When the app shows a screen again after the login: with read-write the pending action runs
     * there, else (the login was left) it is dropped.
     */
    private static void registerCallbacks() {
        if (s_callbacksRegistered || BaseApp.instance() == null) {
            return;
        }
        s_callbacksRegistered = true;
        BaseApp.instance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Pending p = s_pending;
                if (p == null || FULL_ACCESS_LOGIN.equals(activity.getClass().getName()) || login.LoginManager.getInstance().isLoginInProgress()) {
                    return;
                }
                s_pending = null;
                if (!isReadOnly()) {
                    p.run(activity);
                } else {
                    Logger.log("RoRwSwitch: still read-only, pending action dropped", true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    // ---- a screen's switch ----

    public String getLogName() {
        return "RoRwSwitchLogic";
    }

    public String getLogTag() {
        return getLogName();
    }

    public String loggerName() {
        return getLogTag();
    }

    public String getLogicName() {
        return loggerName();
    }

    public Activity activity() {
        return activityOf(m_host);
    }

    /**
     * Continues the action the screen asked for with extras; in a read-only session after the
     * full access login.
     */
    public void requestSwitch(Bundle extras) {
        Intent data = new Intent();
        if (extras != null) {
            data.putExtras(extras);
        }
        if (!isReadOnly()) {
            dispatch(activity(), data);
        } else {
            requestFullAccess(activity(), new Pending(this, data, null));
        }
    }

    public void startRwSwitch(Bundle extras) {
        requestSwitch(extras);
    }

    /** The screen got a new intent: a switch's result that it carries goes on as handleResult. */
    public void onNewIntent(Intent intent) {
        dispatch(activity(), intent);
    }

    final void dispatch(Activity activity, Intent data) {
        Logger.log(getLogicName() + ".dispatch " + data, true);
        handleResult(activity, data);
    }

    /**
     * True when the switch handled the result itself (the screen is gone): the screen then does
     * nothing more. The four names are one step; a screen overrides one of them.
     */
    public boolean handleResult(Activity activity, Intent data) {
        return processResult(activity, data);
    }

    public boolean processResult(Activity activity, Intent data) {
        return handleIntent(activity, data);
    }

    public boolean handleIntent(Activity activity, Intent data) {
        return handleSwitch(activity, data);
    }

    public boolean handleSwitch(Activity activity, Intent data) {
        return m_destroyed || activity == null || activity.isFinishing();
    }

    /**
     * A switch of this screen waits for the login.
     */
    public boolean isLocked() {
        Pending p = s_pending;
        return p != null && p.m_handler == this;
    }

    /**
     * Starts intent, in a read-write session.
     */
    public void startIntent(Intent intent) {
        Activity a = activity();
        if (a != null) {
            launch(a, intent, null);
        }
    }

    public void launch(Intent intent) {
        startIntent(intent);
    }

    /**
     * Starts intent in a read-write session (for a result when requestCode is given), then hands
     * extras to the screen's handleResult, as a switch does.
     */
    public void launch(Intent intent, Integer requestCode, Bundle extras) {
        Activity a = activity();
        if (a == null) {
            return;
        }
        runWithContext(a, c -> {
            Activity current = activityOf(c);
            if (requestCode != null) {
                current.startActivityForResult(intent, requestCode);
            } else {
                current.startActivity(intent);
            }
            requestSwitch(extras);
        });
    }

    public void openActivity(Intent intent) {
        startIntent(intent);
    }

    public void startActivity(Intent intent) {
        startIntent(intent);
    }

    /**
     * Runs action in a read-write session.
     */
    public void handle(FragmentActivity activity, ColumnSpec<Context> action) {
        runWithContext(activity, action);
    }

    public void showDialog(int dialogId) {
        Activity a = activity();
        if (a != null) {
            a.showDialog(dialogId);
        }
    }

    /**
     * The record the pending action is about (the row the user picked).
     */
    public void setPendingRecord(Object record) {
        m_pendingRecord = record;
    }

    public Object getPendingRecord() {
        return m_pendingRecord;
    }

    public void clearSelection(Object unused) {
        m_pendingRecord = null;
    }

    /** Forgets what waited for the switch (the screen shows its data anew). */
    public void reset(Object unused) {
        clearSelection(unused);
    }

    public void refresh(Object unused) {
        if (m_host instanceof atws.activity.base.ActivityCallbacks) {
            ((atws.activity.base.ActivityCallbacks) m_host).onRefresh();
        }
    }

    public void destroy() {
        m_destroyed = true;
        if (isLocked()) {
            s_pending = null;
        }
    }

    private static final class Pending {
        final ActivityResultHandler m_handler;
        final Intent m_data;
        final ColumnSpec<Context> m_action;

        Pending(ActivityResultHandler handler, Intent data, ColumnSpec<Context> action) {
            m_handler = handler;
            m_data = data;
            m_action = action;
        }

        void run(Activity activity) {
            if (m_action != null) {
                m_action.run(activity);
            } else if (m_handler != null && !m_handler.m_destroyed) {
                m_handler.dispatch(activity, m_data);
            }
        }
    }
}
