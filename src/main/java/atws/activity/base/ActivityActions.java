/*
 * Developer hot-key handlers: each public field wraps one of the static methods as a
 * HotKeyManager.ActivityAction that receives the current Activity. The two simulation handlers
 * advance a FeatureFlags simulation flag to its next state, and the three reset handlers clear a
 * stored marker in PersistentSettings. Every handler then confirms the change with a short toast
 * on that activity.
 */
package atws.activity.base;

import android.app.Activity;
import android.widget.Toast;

import atws.shared.persistent.PersistentSettings;

import control.FeatureFlags;
import utils.SimulationFlag;

public abstract class ActivityActions {

    /**
     * The fields hold method references, so the same handlers can be called directly or through
     * the hot-key table. They are not final, so they can be reassigned.
     */
    public static HotKeyManager.ActivityAction m3ToastAction = ActivityActions::showM3Toast;

    public static HotKeyManager.ActivityAction o3ToastAction = ActivityActions::showO3Toast;

    public static HotKeyManager.ActivityAction mtaBannerResetAction = ActivityActions::resetMtaBannerPush;

    public static HotKeyManager.ActivityAction postTradeSheetResetAction = ActivityActions::resetPostTradeSheetPush;

    public static HotKeyManager.ActivityAction impactSheetResetAction = ActivityActions::resetImpactSheetPush;

    public static void showM3Toast(Activity activity) {
        SimulationFlag sim = FeatureFlags.m3Simulation;
        // The state is cycled before toString is read, so the toast names the state just entered
        // rather than the one left.
        sim.cycleState();
        Toast.makeText(activity, sim.toString(), Toast.LENGTH_SHORT).show();
    }

    public static void showO3Toast(Activity activity) {
        SimulationFlag sim = FeatureFlags.o3Simulation;
        sim.cycleState();
        Toast.makeText(activity, sim.toString(), Toast.LENGTH_SHORT).show();
    }

    public static void resetMtaBannerPush(Activity activity) {
        PersistentSettings.instance.setTradePushAdvOnMtaShownCnt(0);
        Toast.makeText(activity, "Push trade adv banner for MTA screen is reset", Toast.LENGTH_SHORT).show();
    }

    public static void resetPostTradeSheetPush(Activity activity) {
        PersistentSettings.instance.setTradePushAdvOnPosttradeShown(false);
        Toast.makeText(activity, "Push trade bottom sheet on Post Trade screen is reset", Toast.LENGTH_SHORT).show();
    }

    public static void resetImpactSheetPush(Activity activity) {
        PersistentSettings.instance.setTradePushAdvOnImpactTradesShown(false);
        Toast.makeText(activity, "Push trade bottom sheet on Impact/GT Trades screen is reset", Toast.LENGTH_SHORT).show();
    }
}
