package atws.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.ui.TwsToolbar;

import control.ControlRegistry;

import telemetry.TelemetryAppComponent;

/**
 * Page hooks shared by activities and fragments. Back, search and navigation are allowed by
 * default, and there is no options menu, title override or nav drawable.
 */
public interface ActivityCallbacks extends ShowFlagsProvider {
    default void onResumeState() {}

    default boolean allowsBack() {
        return true;
    }
    default TelemetryAppComponent telemetryComponent() {
        return TelemetryAppComponent.Empty;
    }

    Activity getHostActivity();

    default boolean isSearchEnabled() {
        return true;
    }

    default void onSubscriptionChanged(BaseSubscription subscription) {
    }

    default TwsToolbar.NavDefaultDrawable getNavDrawable(TwsToolbar toolbar) {
        return null;
    }

    /** A fragment's own Fragment.hasOptionsMenu answers it. */
    boolean hasOptionsMenu();

    default void onRefresh() {
    }

    /** The session's state changed. */
    default void onStateChanged() {
    }

    default boolean onBulletinMessage(final BulletinsMessageHandler message) {
        return false;
    }

    default boolean showsNavigation() {
        return true;
    }

    /** The page shows its own title (a container asks its child). */
    default boolean isPageTitleShown() {
        return true;
    }

    /**
     * Null means no extra arguments are saved.
     */
    default Bundle saveInstanceArgs() {
        return null;
    }

    BaseSubscription getSubscription4();

    default String getTitleOverride() {
        return null;
    }

    /**
     * Follows the trading session tracker unless overridden.
     */
    default boolean isNotificationVisible() {
        return ControlRegistry.getInstance()
                .getSessionTracker()
                .isNotificationAllowed();
    }

    /**
     * The default lets preparation go ahead with the args unchanged.
     */
    default boolean onPrepareActivity(FragmentActivity activity, Bundle args) {
        return true;
    }

    View findViewById(int id);

    default BaseFragmentLogic getPageState() {
        return null;
    }

    Activity getActivity();
    Fragment getHostFragment();

    default Fragment fragment() {
        return getHostFragment();
    }

    default Fragment getFragment() {
        return getHostFragment();
    }

    default Dialog createDialog(final int id, final Bundle arguments, final Activity activity) {
        return null;
    }

    boolean onDialogResult(final int dialogId, final Dialog dialog, final Bundle intendedResult);


    void setChildrenVisible(boolean flag);

    /** An activity result that the host activity forwards to its pages. */
    default void onActivityResultHook(int requestCode, int resultCode, Intent data) {
    }

    default void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    };

    /** The screen lets the host show its navigation (the bottom bar). */
    default boolean isNavigationEnabled() {
        return showsNavigation();
    }

    /** The page sits in the main screen's page container (the main screen answers it). */
    default boolean isInMainContainer() {
        return false;
    }

    /** The page limits which tabs its host shows. */
    default boolean isTabRestricted() {
        return false;
    }

    /** The screen may show the feedback button (when its host enables it). */
    default boolean isFeedbackAllowed() {
        return true;
    }
}
