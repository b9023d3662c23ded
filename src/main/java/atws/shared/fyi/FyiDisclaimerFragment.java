package atws.shared.fyi;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.notifications.AnalyticsTracker;
import atws.app.R;
import atws.shared.app.BaseClient;

/**
 * The disclaimer of trade push notifications, shown before they are switched on. Accepting it
 * switches them on, marks the advertisement of the place it was opened from as seen and, opened from
 * the settings screen, brings the setting to the user there; cancelling leaves them as they were.
 */
public class FyiDisclaimerFragment extends DialogFragment {
    private static final String TAG = "FyiDisclaimerFragment";
    private static final String SHOW_POINT_KEY = "show_point_key";
    private static final String SCROLL_TO_SETTING_KEY = "scroll_to_setting_key";
    static final String TRADE_PUSH_TYPE = "TP";

    /**
     * The settings screen the disclaimer was opened from: once trade push notifications are switched
     * on, it brings their setting to the user (scrolls to it, or highlights it where it shows).
     */
    public interface DisclaimerHost {
        void onScrollToSetting(String settingCode);

        void onHighlightSetting(String settingCode);
    }

    private DisclaimerHost m_host;
    private boolean m_scrollToSetting;

    /** Opens the disclaimer from an advertisement of trade push notifications. */
    public static void open(FragmentActivity activity, TradePushAdvShowPoint showPoint) {
        open(activity, showPoint, null, false);
    }

    public static void showDisclaimer(FragmentActivity activity, TradePushAdvShowPoint showPoint) {
        open(activity, showPoint);
    }

    /** Opens the disclaimer from a settings row; accepting highlights the row's setting on the host. */
    public static void show(FragmentActivity activity, TradePushAdvShowPoint showPoint, DisclaimerHost host) {
        open(activity, showPoint, host, false);
    }

    /**
     * A settings screen opened on the trade push setting (its setting code, FyiSettingsHost's sheet
     * title) shows the disclaimer first; accepting scrolls the screen to that setting.
     */
    public static void showIfNeeded(FragmentActivity activity, DisclaimerHost host) {
        String code = host instanceof FyiSettingsHost ? ((FyiSettingsHost) host).getSheetTitle() : null;
        if (TRADE_PUSH_TYPE.equals(code)) {
            open(activity, null, host, true);
        }
    }

    private static void open(FragmentActivity activity, TradePushAdvShowPoint showPoint, DisclaimerHost host, boolean scrollToSetting) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG) == null) {
            FyiDisclaimerFragment fragment = new FyiDisclaimerFragment();
            Bundle args = new Bundle();
            args.putString(SHOW_POINT_KEY, showPoint != null ? showPoint.codeName() : null);
            args.putBoolean(SCROLL_TO_SETTING_KEY, scrollToSetting);
            fragment.setArguments(args);
            fragment.m_host = host;
            fragment.m_scrollToSetting = scrollToSetting;
            fragment.show(fm, TAG);
        }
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
        DisclaimerHost host = findHost();
        boolean scrollToSetting = m_scrollToSetting || (args != null && args.getBoolean(SCROLL_TO_SETTING_KEY));
        if (host != null) {
            if (scrollToSetting) {
                host.onScrollToSetting(TRADE_PUSH_TYPE);
            } else {
                host.onHighlightSetting(TRADE_PUSH_TYPE);
            }
        }
        dismiss();
    }

    private DisclaimerHost findHost() {
        if (m_host != null) {
            return m_host;
        }
        if (getActivity() instanceof DisclaimerHost) {
            return (DisclaimerHost) getActivity();
        }
        for (Fragment f : getParentFragmentManager().getFragments()) {
            if (f instanceof DisclaimerHost) {
                return (DisclaimerHost) f;
            }
        }
        return null;
    }
}
