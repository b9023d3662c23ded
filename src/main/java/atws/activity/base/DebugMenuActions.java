/*
 * Debug hot-key actions, each taking the current Activity and reporting its outcome in a short
 * toast. Most flip a simulation flag or clear a persisted timestamp; others show a sample dialog,
 * install a one-shot response interceptor or prompt for an override URL. Per-user storage exists
 * only after login: UserPersistentStorage.getStorageApi() returns null otherwise, and those
 * actions skip the write and show a warning instead. The flags live in static state in CoreHolder,
 * SsoRegistry and RestWebAppSsoParamsMgr, so each change outlasts the call and affects the whole
 * process.
 */
package atws.activity.base;

import atws.app.R;
import core.CoreHolder;

import cqe.SsoRegistry;

import service.ServiceResponse;

import resources.ResourceStrings;

import dialogs.ResponseDialogFactory;

import android.app.Activity;
import android.widget.Toast;

import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import control.ControlRegistry;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.SimulationFlag;

/**
 * Contains {@link HotKeyManager.ActivityAction} values for debug menu
 */
public abstract class DebugMenuActions {
    /**
     * Each field is a method reference to one private method below, which is how those private
     * methods become reachable as ActivityAction values.
     */
    public static HotKeyManager.ActivityAction resetCqeTrackerAction = DebugMenuActions::resetCqeTracker;
    public static HotKeyManager.ActivityAction resetLoginMessagesAction = DebugMenuActions::resetLoginMessagesTime;
    public static HotKeyManager.ActivityAction forcePendingTasksAction = DebugMenuActions::forcePendingTasksResponse;
    public static HotKeyManager.ActivityAction overrideCqeLinkAction = DebugMenuActions::overrideCqeLinkUrl;
    public static HotKeyManager.ActivityAction resetCqeCounterAction = DebugMenuActions::resetCqeCounter;
    public static HotKeyManager.ActivityAction resetSecondCqeAction = DebugMenuActions::resetSecondCqeTracker;
    public static HotKeyManager.ActivityAction showOrderEntryDialogAction = DebugMenuActions::showOrderEntryDialog;
    public static HotKeyManager.ActivityAction addSubmitInterceptorAction = DebugMenuActions::addSubmitInterceptor;
    public static HotKeyManager.ActivityAction setCqeCacheTimeAction = DebugMenuActions::setCqeCacheTime;
    public static HotKeyManager.ActivityAction resetPendingTasksTimeAction = DebugMenuActions::resetPendingTasksTime;
    public static HotKeyManager.ActivityAction toggleCqeSimulationAction = DebugMenuActions::toggleCqeSimulation;

    /**
     * Cycles state of simulation
     */
    private static void resetCqeTracker(Activity activity) {
        SimulationFlag flag = CoreHolder.cqeTrackerFlag;
        // Unlike toggle, used by other actions, this uses cycleState; the toast prints the flag
        // after the change, so it shows the new state.
        flag.cycleState();
        Toast.makeText(activity, flag.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets last shown time of login messages
     */
    private static void resetLoginMessagesTime(Activity activity) {
        PersistentState persistentState = UserPersistentStorage.getStorageApi();
        if (persistentState != null) {
            // Stores -1 as the offset, and only when a user storage exists.
            persistentState.setOffset(-1L);
            Toast.makeText(activity, "Last shown login messages time has been reset", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Private hot key was not applied. Please login before", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles cqe response simulation flag.
     */
    private static void toggleCqeSimulation(Activity activity) {
        AtomicBoolean simulateInvalidate = RestWebAppSsoParamsMgr.SSOTypeForWebApps.s_simulateR2CQEInvalidate;
        // Reads the flag, then writes its negation; the toast reads it again to report ON or OFF.
        simulateInvalidate.set(!simulateInvalidate.get());
        Toast.makeText(activity, String.format("Webapp CQE Invalidate Simulation is %s", simulateInvalidate.get() ? "ON" : "OFF"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles pending tasks simulation flag and resets last success time of pending tasks
     */
    private static void forcePendingTasksResponse(Activity activity) {
        SimulationFlag flag = CoreHolder.pendingTasksFlag;
        // The flag is toggled before the storage check, so it changes even when no user is logged
        // in and the warning toast is shown.
        flag.toggle();
        PersistentState persistentState = UserPersistentStorage.getStorageApi();
        if (persistentState != null) {
            // Same -1 write as resetPendingTasksTime, so the shown time is cleared together with
            // the flag toggle.
            persistentState.setPendingTasksShownTime(-1L);
            Toast.makeText(activity, "Force response with 3 pending tasks: " + flag, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Private hot key was not applied. Please login before", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows dialog for entering URL that overrides links in CQE responses
     */
    private static void overrideCqeLinkUrl(Activity activity) {
        // The activity serves both as the dialog Context and as the Activity used for the
        // confirmation toast; the current override fills the input at the start.
        new CqeLinkOverrideDialog(activity, "Enter CQE link override URL", CoreHolder.linkOverrideUrl, activity);
    }

    /**
     * Toggles service response simulation flag
     */
    private static void resetCqeCounter(Activity activity) {
        // No counter is touched here; the method only toggles serviceResponseFlag and shows its
        // new state.
        CoreHolder.serviceResponseFlag.toggle();
        Toast.makeText(activity, CoreHolder.serviceResponseFlag.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Cycles state of second CQE simulation flag
     */
    private static void resetSecondCqeTracker(Activity activity) {
        SimulationFlag flag = CoreHolder.secondCqeTrackerFlag;
        flag.cycleState();
        Toast.makeText(activity, flag.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows simple dialog with text based on sample JSON response
     */
    private static void showOrderEntryDialog(Activity activity) {
        try {
            // Parses a fixed sample payload, with no_resolution true and an HTML list as text, so
            // the dialog can be viewed without a server response.
            ServiceResponse serviceResponse = ServiceResponse.parse("{\"no_resolution\": true,\"text\": \"<ul><li><b>Trade Date</b></li><li>Trade Time</li></ul>\"}");
            // The title comes from the TRADE_DATE string resource; the last argument is passed as
            // null.
            ResponseDialogFactory.createDialog(activity, ResourceStrings.getString(R.string.TRADE_DATE), serviceResponse, null).show();
        } catch (JSONException e) {
            // On a parse failure the stack trace is printed and a toast appears instead of the
            // dialog.
            e.printStackTrace();
            Toast.makeText(activity, "JSONException threw.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds interceptor that replaces coming order document response with simple error document response
     */
    private static void addSubmitInterceptor(Activity activity) {
        // Each call registers a new interceptor instance; that instance removes itself after
        // rewriting one matching response (see OrderSubmitInterceptor.intercept).
        ControlRegistry.getInstance().getActiveConnectionHandler().getResponseProcessor().addInterceptor(new OrderSubmitInterceptor(activity));
        Toast.makeText(activity, "Added interceptor to Order Entry submit response", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets CQE service cache response to 30 seconds
     */
    private static void setCqeCacheTime(Activity activity) {
        // Overwrites the static cache duration: 30 seconds becomes 30000 ms; no action in this
        // class restores the earlier value.
        SsoRegistry.cacheTimeMillis = TimeUnit.SECONDS.toMillis(30);
        Toast.makeText(activity, "CQE service cache time was set into 30 sec", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets last success time for pending portal tasks.
     */
    private static void resetPendingTasksTime(Activity activity) {
        PersistentState persistentState = UserPersistentStorage.getStorageApi();
        if (persistentState != null) {
            // Same write as forcePendingTasksResponse, but no simulation flag is toggled.
            persistentState.setPendingTasksShownTime(-1L);
            Toast.makeText(activity, "Last success time for CQE service pending_portal_tasks was reset", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Private hot key was not applied. Please login before", Toast.LENGTH_SHORT).show();
        }
    }
}
