package atws.activity.lorvavia.enableuser;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import lorvavia.BaseLorvaViaActivity;

/**
 * The authenticator's activation for the logged-in user (the settings' and the navigation menu's
 * "enable" entry, the SMS prompt's activation). It hosts LorvaViaEnableUserHostFragment; the
 * streamlined start opens on its intro page.
 */
public class LorvaViaEnableUserActivity extends BaseLorvaViaActivity<LorvaViaEnableUserHostFragment> {

    // This extra key must match the one read in createHostFragment.
    private static final String ARGUMENTS_EXTRA = "atws.activity.lorvavia.enableuser.LorvaViaEnableUserActivity.Arguments";

    public static Intent createStreamlineIntent(final Context context, boolean isCca) {
        final Intent intent = new Intent(context, LorvaViaEnableUserActivity.class);
        intent.putExtra(ARGUMENTS_EXTRA, LorvaViaEnableUserHostFragment.createStreamlineArguments(isCca));
        return intent;
    }

    public static void startStreamline(final Context context, boolean isCca) {
        context.startActivity(createStreamlineIntent(context, isCca));
    }

    public static void startStreamlineFromFragment(final Fragment fragment, boolean isCca) {
        fragment.startActivity(createStreamlineIntent(fragment.requireContext(), isCca));
    }

    @Override
    public LorvaViaEnableUserHostFragment createHostFragment() {
        LorvaViaEnableUserHostFragment fragment = new LorvaViaEnableUserHostFragment();
        // Started without the extra (a plain intent), the flow opens without the streamlined intro.
        fragment.setArguments(getIntent().getBundleExtra(ARGUMENTS_EXTRA));
        return fragment;
    }
}
