package atws.shared.fyi;

import app.navigation.ActivityDialogs;

import fyiconfig.Confirmation;

import app.ids.ViewIds;
import app.ids.LayoutIds2;

import app.notifications.AnalyticsTracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import atws.shared.app.BaseClient;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.util.BaseUIUtil;

import utils.FeaturesHelper;

/**
 * Bottom sheet fragment that displays the Trade Push advertisement.
 * It informs users about the Trade Push feature and allows them to
 * proceed, defer the choice, or open a disclaimer.
 */
public class TradePushAdvBottomSheet extends TwsBottomSheetDialogFragment {

    // Flag that marks whether the user already made a choice
    // If not set, we will treat the dismissal as "not now"
    public boolean choiceMade = false;

    @Override
    public String loggerName() {
        return "TradePushAdvBottomSheet";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds2.trade_push_adv_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The show point is resolved once, when the view is created, so a sheet without a known
        // show point code in its arguments fails here with IllegalArgumentException.
        TradePushAdvShowPoint showPoint = getShowPoint();

        // Wire up the three user actions exposed by the bottom sheet
        view.requireViewById(ViewIds.trade_push_adv_not_now)
                .setOnClickListener(clickedNotNowView -> onNotNowClicked(showPoint, clickedNotNowView));

        view.requireViewById(ViewIds.trade_push_adv_got_it)
                .setOnClickListener(clickedGotItView -> onGotItClicked(showPoint, clickedGotItView));

        view.requireViewById(ViewIds.trade_push_adv_disclaimer)
                .setOnClickListener(clickedDisclaimerView -> onDisclaimerClicked(showPoint, clickedDisclaimerView));
    }

    /**
     * Clicking a button also ends in onDismiss, because each handler calls dismiss(). choiceMade
     * must already be true by then, or "not now" would be processed a second time.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // If the user dismissed the sheet in any other way (e.g. outside tap),
        // treat that as the "Not now" choice.
        if (!choiceMade) {
            getShowPoint().processNotNowChoice(this);
        }
        super.onDismiss(dialog);
    }

    /**
     * The choice is processed before the flag is set. The flag must be set before dismiss() so
     * that onDismiss skips the not-now handling.
     */
    public final void onNotNowClicked(TradePushAdvShowPoint showPoint, View clickedView) {
        showPoint.processNotNowChoice(this);

        // Mark choice to avoid duplicate handling when onDismiss fires
        choiceMade = true;
        dismiss();
    }

    public final void onGotItClicked(TradePushAdvShowPoint showPoint, View clickedView) {
        choiceMade = true;
        // Mark the advertisement as shown (user acknowledged it)
        showPoint.markAsShown();
        dismiss();
    }

    /**
     * Opening the disclaimer counts as a choice, so this path records neither "not now" nor the
     * shown mark.
     */
    public final void onDisclaimerClicked(TradePushAdvShowPoint showPoint, View clickedView) {
        choiceMade = true;
        // Open the disclaimer for this show point
        FyiDisclaimerFragment.open(requireActivity(), showPoint);
        dismiss();
    }

    /**
     * Resolves the current {@link TradePushAdvShowPoint} from the fragment arguments.
     * It throws an exception if the mandatory key is missing or contains an unknown value.
     */
    public final TradePushAdvShowPoint getShowPoint() {
        Bundle args = getArguments();
        // With no arguments a null code name is looked up. Any null result becomes the exception
        // below.
        String codeName = args != null ? args.getString("show_point_key") : null;
        TradePushAdvShowPoint showPoint = TradePushAdvShowPoint.byCodeName(codeName);
        if (showPoint == null) {
            throw new IllegalArgumentException("Bundle doesn't contain key: show_point_key or key contains unexpected value");
        }
        return showPoint;
    }

    /**
     * Presents the Trade Push advertisement for the specified show point if it has not been
     * shown yet and the Trade Push feature is enabled.
     * The dialog is scheduled on the UI thread once the Trade Push configuration arrives.
     */
    public static void showForPoint(TradePushAdvShowPoint showPoint) {
        // Every failed precondition returns quietly, and nothing is shown or requested.
        if (showPoint.isShown()) {
            return;
        }

        FeaturesHelper helper = FeaturesHelper.instance();
        if (!helper.isTradePushEnabled()) {
            return;
        }

        AnalyticsTracker fyiRegistration = BaseClient.getInstance().getFyiRegistration();
        if (fyiRegistration == null) {
            return;
        }

        // Nothing is displayed here. The sheet is only shown from the "TP" configuration callback.
        fyiRegistration.requestConfiguration("TP", c -> showDeferred(showPoint, c));
    }

    /**
     * Shows the bottom sheet on the main thread when the configuration arrives.
     */
    public static void showDeferred(TradePushAdvShowPoint showPoint, Confirmation c) {
        // Fragment transactions have to run on the main thread, whatever thread delivers the
        // configuration.
        BaseUIUtil.runOnMainThread(() -> showIfNeeded(c, showPoint));
    }

    /**
     * Opens the bottom sheet if the configuration is not switched on yet. The call is guarded by
     * the current activity being a {@link FragmentActivity} and by the sheet not being shown already.
     */
    public static void showIfNeeded(Confirmation c, TradePushAdvShowPoint showPoint) {
        // The activity is read when the posted task runs, so the sheet attaches to whichever
        // activity is current then. If the configuration is already on, or the activity is not a
        // FragmentActivity, nothing is shown.
        Activity activity = ActivityDialogs.getCurrentActivity();
        if (!c.isOn() && activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // The fixed tag stops a second sheet from stacking when several show points answer
            // before the first sheet is dismissed.
            Fragment existingFragment = fm.findFragmentByTag("TradePushAdvBottomSheetFragment");
            if (existingFragment == null) {
                TradePushAdvBottomSheet fragment = new TradePushAdvBottomSheet();
                Bundle args = new Bundle();
                args.putString("show_point_key", showPoint.codeName());
                fragment.setArguments(args);
                fragment.show(fm, "TradePushAdvBottomSheetFragment");
            }
        }
    }
}
