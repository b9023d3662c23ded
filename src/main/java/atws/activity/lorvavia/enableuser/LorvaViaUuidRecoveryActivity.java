/*
 * Starts the recovery screen for a changed UUID, either from a context or from a fragment, passing
 * the fallback arguments through the intent into the host fragment. When the start is blocked, it
 * resets the startup state and turns on recovery mode if the persisted UUID-changed flag is set.
 * Otherwise it only logs an error.
 */
package atws.activity.lorvavia.enableuser;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import atws.shared.app.StartupTasks;
import atws.shared.persistent.PersistentSettings;

import lorvavia.BaseLorvaViaActivity;

import utils.Logger;

/**
 * Recovery screen for a changed UUID. It hosts LorvaViaUuidRecoveryHostFragment with the fallback
 * arguments.
 */
public class LorvaViaUuidRecoveryActivity extends BaseLorvaViaActivity {

    public static Intent createIntent(final Context context, boolean isAndroid14FallbackMode) {
        final Intent intent = new Intent(context, LorvaViaUuidRecoveryActivity.class);
        // This key differs from LorvaViaRecoveryActivity's and must match the one read in
        // createHostFragment.
        intent.putExtra("atws.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity.Arguments", LorvaViaUuidRecoveryHostFragment.createArguments(isAndroid14FallbackMode));
        return intent;
    }

    public static void start(final Context context, boolean isAndroid14FallbackMode) {
        context.startActivity(createIntent(context, isAndroid14FallbackMode));
    }

    public static void startFromFragment(final Fragment fragment, boolean isAndroid14FallbackMode) {
        // requireContext throws if the fragment is not attached, and starting through the fragment
        // ties the launch to that fragment.
        fragment.startActivity(createIntent(fragment.requireContext(), isAndroid14FallbackMode));
    }

    @Override
    public LorvaViaUuidRecoveryHostFragment createHostFragment() {
        LorvaViaUuidRecoveryHostFragment fragment = new LorvaViaUuidRecoveryHostFragment();
        fragment.setArguments(getIntent().getBundleExtra("atws.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity.Arguments"));
        return fragment;
    }

    @Override
    public void onStartBlocked() {
        // The persisted flag decides whether a blocked start is expected for this screen.
        if (PersistentSettings.instance.isUuidChanged()) {
            // Startup state is reset before recovery mode is switched on.
            StartupTasks.resetStartupState();
            StartupTasks.setRecoveryMode(true);
        } else {
            // Only logs here; startup state and recovery mode are left untouched.
            Logger.error("LorvaViaUuidRecoveryActivity wanted to be opened while aTWS was incorrectly started, but Config.isUuidChanged() is false. It is impossible, because LorvaViaUuidRecoveryActivity started after Config.isUuidChanged() is set to true.");
        }
    }
}
