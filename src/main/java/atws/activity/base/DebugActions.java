/*
 * Debug hot-key actions. Each ActivityAction field wraps a static method that flips or cycles a
 * process-wide flag or setting and shows a short toast of the result. The four simulation toggles
 * share one pattern: advance a SimulationFlag from DebugSettings, then toast its text. The
 * missing-contract-number toggle also makes an open order-edit or contract-details screen reload,
 * so the change shows at once.
 */
package atws.activity.base;

import android.app.Activity;
import android.widget.Toast;

import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.activity.contractdetails4.ContractDetailsFragment4;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.OrderEditFragment;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.persistent.PersistentSettings;

import control.DebugSettings;
import control.EventContractData;

import help.HelpLauncher;

import java.util.concurrent.atomic.AtomicBoolean;

import utils.SimulationFlag;

public abstract class DebugActions {
    /**
     * Every field holds the same behavior as the method it calls, in the form the hot-key manager
     * takes.
     */
    public static HotKeyManager.ActivityAction toggleForecastEnvironment = (Activity activity) -> DebugActions.toggleForecastEnvironment(activity);

    public static HotKeyManager.ActivityAction toggleDelay = (Activity activity) -> DebugActions.toggleDelaySimulation(activity);
    public static HotKeyManager.ActivityAction toggleError = (Activity activity) -> DebugActions.toggleErrorSimulation(activity);
    public static HotKeyManager.ActivityAction toggleTimeout = (Activity activity) -> DebugActions.toggleTimeoutSimulation(activity);
    public static HotKeyManager.ActivityAction toggleDisconnect = (Activity activity) -> DebugActions.toggleDisconnectSimulation(activity);

    public static HotKeyManager.ActivityAction simulateMissingContractNo = (Activity activity) -> DebugActions.simulateMissingContractNoAction(activity);
    public static HotKeyManager.ActivityAction resetForecastBanner = (Activity activity) -> DebugActions.resetCd4Banner(activity);

    /**
     * Inverts HelpLauncher.useNightly, a shared AtomicBoolean. The toast reads the new value, so
     * going from false to true reports Nightly.
     */
    public static void toggleForecastEnvironment(Activity activity) {
        AtomicBoolean enviromentVersion = HelpLauncher.useNightly;
        enviromentVersion.set(!enviromentVersion.get());

        Toast.makeText(activity, String.format("Switched to ForecastTrader %s", enviromentVersion.get() ? "Nightly" : "Prod"), Toast.LENGTH_SHORT).show();
    }

    /**
     * cycleState moves the flag to its next state, whatever states SimulationFlag defines, and the
     * toast shows that new state.
     */
    public static void toggleDelaySimulation(Activity activity) {
        SimulationFlag counter = DebugSettings.delaySimulation;
        counter.cycleState();

        Toast.makeText(activity, counter.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same pattern as the delay toggle, on the error flag.
     */
    public static void toggleErrorSimulation(Activity activity) {
        SimulationFlag counter = DebugSettings.errorSimulation;
        counter.cycleState();

        Toast.makeText(activity, counter.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same pattern, on the timeout flag.
     */
    public static void toggleTimeoutSimulation(Activity activity) {
        SimulationFlag counter = DebugSettings.timeoutSimulation;
        counter.cycleState();

        Toast.makeText(activity, counter.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same pattern, on the disconnect flag.
     */
    public static void toggleDisconnectSimulation(Activity activity) {
        SimulationFlag counter = DebugSettings.disconnectSimulation;
        counter.cycleState();

        Toast.makeText(activity, counter.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Inverts the flag, then pushes the current data through the screen again. An order edit
     * receives its preset record again; contract details receives its current contract with a null
     * second argument. Any other activity only gets the toast.
     */
    public static void simulateMissingContractNoAction(Activity activity) {
        EventContractData.Flag forcedMissingContractNoFlag = EventContractData.forceMissingContractNo;

        boolean newState = !forcedMissingContractNoFlag.get();
        forcedMissingContractNoFlag.set(newState);

        if (activity instanceof OrderEditActivity) {
            BaseOrderEditFragment oef = (OrderEditFragment) ((OrderEditActivity) activity).getFragment();
            oef.onRecordChanged(oef.getPresetRecord());
        } else if (activity instanceof ContractDetailsActivity4) {
            ContractDetailsFragment4 fragment = ((ContractDetailsActivity4) activity).getResumedFragment();
            // The resumed fragment may be absent, in which case no reload happens.
            if (fragment != null) {
                fragment.onContractChanged(fragment.getContractDetails().getContract(), null);
            }
        }

        Toast.makeText(activity, "Simulate missing EC No conidex=" + newState, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the stored hidden flag so the banner can show again; no screen is refreshed here.
     */
    public static void resetCd4Banner(Activity activity) {
        PersistentSettings.instance.setForecastBannerHidden(false);

        Toast.makeText(activity, "CD4 forecast banner visibility reset", Toast.LENGTH_SHORT).show();
    }
}
