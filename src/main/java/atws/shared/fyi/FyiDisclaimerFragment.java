package atws.shared.fyi;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.notifications.AnalyticsTracker;
import atws.app.R;
import atws.shared.app.BaseClient;

/**
 * The disclaimer of trade push notifications, shown before they are switched on. Accepting it
 * switches them on and marks the advertisement of the place it was opened from as seen; cancelling
 * leaves them as they were.
 */
public class FyiDisclaimerFragment extends DialogFragment {
    private static final String TAG = "FyiDisclaimerFragment";
    private static final String SHOW_POINT_KEY = "show_point_key";
    static final String TRADE_PUSH_TYPE = "TP";

    /** Opens the disclaimer from an advertisement of trade push notifications. */
    public static void open(FragmentActivity activity, TradePushAdvShowPoint showPoint) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG) == null) {
            FyiDisclaimerFragment fragment = new FyiDisclaimerFragment();
            Bundle args = new Bundle();
            args.putString(SHOW_POINT_KEY, showPoint != null ? showPoint.codeName() : null);
            fragment.setArguments(args);
            fragment.show(fm, TAG);
        }
    }

    public static void showDisclaimer(FragmentActivity activity, TradePushAdvShowPoint showPoint) {
        open(activity, showPoint);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.FYI_TRADE_PUSH_DISCLAIMER)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onAccepted())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    private void onAccepted() {
        AnalyticsTracker fyi = BaseClient.getInstance().getFyiRegistration();
        if (fyi != null) {
            fyi.setOn(TRADE_PUSH_TYPE, true);
        }
        Bundle args = getArguments();
        TradePushAdvShowPoint showPoint = TradePushAdvShowPoint.byCodeName(args != null ? args.getString(SHOW_POINT_KEY) : null);
        if (showPoint != null) {
            showPoint.markAsShown();
        }
        dismiss();
    }
}
