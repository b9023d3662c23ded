package atws.activity.base;

import app.attrs.LoginSubscription;
import common.StringUtils;

import android.app.Activity;
import android.content.Intent;

import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.quotes.simplified.WatchlistSelectorFragment;
import atws.shared.activity.base.NavLaunchCallback;

import utils.ContractPredicate;
import utils.Logger;

/**
 * Utility to collapse between Activities/Fragments.
 */
public class CollapseController {

    /**
     * If non null - indicates that we expecting activity accepted by this predicate to collapse to
     */
    public ContractPredicate collapseTarget;

    /**
     * Used to navigate to collapse location and perform some action after navigation
     */
    public NavLaunchCallback onDone;

    /**
     * Result passed to the activity that we collapsed into.
     */
    public CollapseResult collapseResult;

    /**
     * One shared instance holds the pending collapse, so only one collapse can be pending at a
     * time.
     */
    public static CollapseController instance = new CollapseController();

    public static CollapseController getInstance() {
        return instance;
    }

    /**
     * Resets all three fields together; isCollapsePending reads only collapseTarget.
     */
    public final void clearState() {
        onDone = null;
        collapseResult = null;
        collapseTarget = null;
    }

    /**
     * Attempt to collapse all activities on back stack until instance of that class is reached.
     */
    public void collapseToActivity(final Activity activity, final Class<?> activityClass) {
        collapseTo(activity, activityClass, null, null, null);
    }

    /**
     * Attempt to collapse all activities on back stack until instance of that class is reached.
     * As activity is navigated onDone callback is called to provide navigation and activity state.
     */
    public void collapseToActivityWithDone(final Activity activity, final Class<?> activityClass, final NavLaunchCallback onDone) {
        collapseTo(activity, activityClass, onDone, null, null);
    }

    /**
     * Attempt to collapse all activities on back stack until instance of that class is reached.
     * As activity is navigated onDone callback is called to provide navigation and activity state and data is passed into result.
     */
    public void collapseToActivityWithResult(final Activity activity, final Class<?> activityClass, final NavLaunchCallback onDone, final CollapseResult collapseResult) {
        collapseTo(activity, activityClass, onDone, collapseResult, null);
    }

    /**
     * Any earlier pending collapse is discarded first. With activityClass set the match is on the
     * exact class, so subclasses don't match; otherwise targetCriteria decides.
     */
    public final void collapseTo(
            final Activity activity,
            final Class<?> activityClass,
            final NavLaunchCallback onDone,
            final CollapseResult collapseResult,
            final ContractPredicate targetCriteria) {

        clearState();

        final ContractPredicate collapseTarget = new ContractPredicate() {
            @Override
            public boolean accept(Object obj) {

                return activityClass != null ? obj.getClass().equals(activityClass) : targetCriteria.accept(obj);
            }

            @Override
            public String toString() {

                return "CollapseToActivity:" + activityClass + " targetCriteria:" + targetCriteria;
            }
        };

        Logger.log(collapseTarget.toString(), true);

        // If the current activity already matches, onDone runs at once and nothing is stored, so
        // no later activity sees a pending collapse.
        if (collapseTarget.accept(activity)) {
            Logger.log(collapseTarget + " click ignored due to already collapsed", true);

            if (onDone != null) {
                runOnDone(onDone, activity);
            }

            return;
        }

        // State is stored before finish() so the activities revealed next can match themselves
        // against it in handleCollapse.
        this.onDone = onDone;
        this.collapseResult = collapseResult;
        this.collapseTarget = collapseTarget;

        // setResult must come before finish() to be delivered with this activity's result.
        if (collapseResult != null) {
            activity.setResult(collapseResult.getResultCode(), collapseResult.getIntent());
        }

        // Login Activity must not be finished by a collapse
        if (isActivityOf(activity, LoginSubscription.loginActivityClass())) {
            Logger.error("Attempt to collapse Login Activity!!!");
        } else {
            activity.finish();
        }
    }

    public static boolean isActivityOf(Activity activity, Class<?> cls) {

        return isActivityNamed(activity, cls != null ? cls.getName() : null);
    }

    public static boolean isActivityNamed(Activity activity, String targetClassName) {

        return activity != null && StringUtils.stringsEqual(activity.getClass().getName(), targetClassName);
    }

    public static void resubscribeIfNeeded(Activity activity, boolean activityOfTargetType) {

        if (!activityOfTargetType && activity instanceof BaseActivity) {
            Logger.log("collapse is done; final target is not yet reached; skip subscribe for " + activity, true);
            ((BaseActivity) activity).skipSubscribe();
        }
    }

    /**
     * Attempt to collapse all activities on back stack until navigation root is reached.
     */
    public void collapseToNavigationRoot(final Activity activity, final NavLaunchCallback onDone) {
        collapseTo(
                activity,
                null,
                onDone,
                null,
                new ContractPredicate() {
                    @Override
                    public boolean accept(Object obj) {

                        return NavMenuHandler.isNavMenuHost(obj);
                    }

                    @Override
                    public String toString() {

                        return "Collapse to Navigation root";
                    }
                });
    }

    /**
     * Attempt to collapse all activities on back stack looking for specific target.
     */
    public void collapseToCriteria(final Activity activity, final ContractPredicate targetCriteria, final NavLaunchCallback onDone) {
        collapseTo(activity, null, onDone, null, targetCriteria);
    }

    /**
     * @return true if a collapse is pending and this activity is not its target.
     */
    public boolean handleCollapse(Activity activity) {

        boolean collapseComplete = false;

        boolean collapsePending = collapseTarget != null;
        if (collapsePending && activity instanceof BaseActivity && ((BaseActivity) activity).getLifecycleState().isSaved()) {
            Logger.log("activity in saved state - ignore collapsing checks " + activity, true);
            collapsePending = false;
        }

        boolean atTarget = collapsePending && collapseTarget.accept(activity);
        boolean atOnNav = onDone != null && onDone.isTargetActivity(activity);

        boolean targetReached = collapsePending && (atTarget || atOnNav);

        // Reaching Login without a match drops the collapse and opens the watchlist root instead.
        // This call then returns false.
        if (collapsePending && !targetReached && StringUtils.objectsEqual(LoginSubscription.loginActivityClass(), activity.getClass())) {
            // collapsed to login
            Logger.error("Attempt to collapse Login Activity!!!" +
                    " collapseTo:" + collapseTarget +
                    " onDone:" + onDone +
                    " data:" + collapseResult + "\nFalling back to watchlist");

            clearState();
            collapsePending = false;

            Intent intent = watchlistIntent(activity);
            intent.putExtra("open_in_root", true);
            activity.startActivity(intent);
        }

        if (collapsePending && targetReached) {
            // collapsed to expected position
            if (onDone != null) {
                runOnDone(onDone, activity);
            }

            // A BaseActivity not yet created keeps the state, so a later call can post the result.
            // A non-BaseActivity counts as created, but it only gets an error log.
            if (collapseResult != null) {
                boolean canPostResults = activity instanceof BaseActivity ? ((BaseActivity) activity).getLifecycleState().isCreated() : true;
                if (canPostResults) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).handleActivityResult(collapseResult);
                    } else {
                        Logger.error("Failed to pass result data to non base activity:" + activity);
                    }

                    clearState();
                } else {
                    Logger.log("activity not yet passed create state - leave collapse data: " + activity, true);
                }
            } else {
                clearState();
            }
        }

        if (collapsePending && !targetReached) {
            collapseComplete = true;
        }
        return collapseComplete;
    }

    /**
     * When the activity isn't onDone's target type, its next subscribe is skipped, since the
     * collapse goes on past it.
     */
    public final void runOnDone(NavLaunchCallback onDone, Activity activity) {

        boolean activityOfTargetType = onDone.isTargetActivity(activity);

        onDone.onNavigated(activity, activityOfTargetType);

        resubscribeIfNeeded(activity, activityOfTargetType);
    }

    public boolean isCollapsePending() {

        return collapseTarget != null;
    }

    public static Intent watchlistIntent(Activity activity) {
        Intent intent = new Intent(activity, RootContainerActivity.class);
        intent.putExtra("atws.root.fragment", WatchlistSelectorFragment.class);
        return intent;
    }

    public static class CollapseResult {

        public final Intent intent;
        public final int resultCode;
        public final int requestCode;

        /**
         * requestCode comes before resultCode here, the reverse of the field order.
         */
        public CollapseResult(final Intent intent, final int requestCode, final int resultCode) {
            this.intent = intent;
            this.resultCode = resultCode;
            this.requestCode = requestCode;
        }

        public Intent getIntent() {
            return intent;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }
}
