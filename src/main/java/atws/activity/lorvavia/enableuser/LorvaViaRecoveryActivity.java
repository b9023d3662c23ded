/*
 * Starts the recovery screen and builds its host fragment from the arguments bundle carried in the
 * launching intent.
 */
package atws.activity.lorvavia.enableuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import atws.app.R;

import lorvavia.BaseLorvaViaActivity;

import resources.ResourceStrings;

/**
 * Hosts LorvaViaRecoveryHostFragment. The fallback flag travels from the intent extra into the
 * fragment's arguments.
 */
public class LorvaViaRecoveryActivity extends BaseLorvaViaActivity {

    public static Intent createIntent(final Context context, boolean isAndroid14FallbackMode) {
        final Intent intent = new Intent(context, LorvaViaRecoveryActivity.class);
        // This extra key must be the same as the one read in createHostFragment; a mismatch would
        // leave the fragment without its arguments.
        intent.putExtra("atws.activity.lorvavia.enableuser.Arguments", LorvaViaRecoveryHostFragment.createArguments(isAndroid14FallbackMode));
        return intent;
    }

    public static void start(final Context context, boolean isAndroid14FallbackMode) {
        context.startActivity(createIntent(context, isAndroid14FallbackMode));
    }

    @Override
    public LorvaViaRecoveryHostFragment createHostFragment() {
        LorvaViaRecoveryHostFragment fragment = new LorvaViaRecoveryHostFragment();
        // getBundleExtra returns null when the activity was started without createIntent, and the
        // fragment then has null arguments.
        fragment.setArguments(getIntent().getBundleExtra("atws.activity.lorvavia.enableuser.Arguments"));
        return fragment;
    }

    @Override
    public void onCreateContent(@Nullable Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // The title is set after super.onCreateContent, once the base class has built the content.
        setTitle(ResourceStrings.getString(R.string.STREAMLINED_RECOVERY_ACTIVITY_TITLE));
    }
}
