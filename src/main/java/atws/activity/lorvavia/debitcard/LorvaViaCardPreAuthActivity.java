/*
 * Launches the card pre-authorisation flow. Every entry point builds its intent through
 * createIntentWithMode, which stores the host fragment's argument bundle under ARGS_EXTRA.
 * createHostFragment reads that same extra back as the fragment's arguments. start and
 * startWithArgs always use FULL_MODE, and start passes a null transition name.
 */
package atws.activity.lorvavia.debitcard;

import android.content.Context;
import android.content.Intent;

import lorvavia.BaseLorvaViaActivity;

public class LorvaViaCardPreAuthActivity extends BaseLorvaViaActivity {

    /**
     * Extra key shared by the intent builder and createHostFragment; both must use it for the
     * arguments to arrive.
     */
    public static final String ARGS_EXTRA = "atws.activity.lorvavia.debitcard.Arguments";

    public static Intent createIntent(Context context, String cardTransitionName) {
        return createIntentWithMode(context, cardTransitionName, LorvaViaCardPreAuthController.LorvaViaCardPreAuthMode.FULL_MODE);
    }

    public static Intent createIntentWithMode(Context context, String cardTransitionName, LorvaViaCardPreAuthController.LorvaViaCardPreAuthMode authMode) {
        Intent intent = new Intent(context, LorvaViaCardPreAuthActivity.class);
        intent.putExtra(ARGS_EXTRA, LorvaViaCardPreAuthHostFragment.createArgs(cardTransitionName, authMode));
        return intent;
    }

    public static void start(Context context) {
        startWithArgs(context, null);
    }

    public static void startWithArgs(Context context, String cardTransitionName) {
        context.startActivity(createIntent(context, cardTransitionName));
    }

    @Override
    public LorvaViaCardPreAuthHostFragment createHostFragment() {
        LorvaViaCardPreAuthHostFragment fragment = new LorvaViaCardPreAuthHostFragment();
        // Hands the host fragment exactly the bundle built by
        // LorvaViaCardPreAuthHostFragment.createArgs.
        fragment.setArguments(getIntent().getBundleExtra(ARGS_EXTRA));
        return fragment;
    }
}
