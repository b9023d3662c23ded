/*
 * Runs a fragment's page lifecycle for an ActivityCallbacks host. It attaches, pauses, detaches
 * and releases the fragment's subscription, and its show and hide passes toggle subscription
 * visibility, the account chooser helper, the toolbar's config-menu and feedback views, and
 * execution-filter notifications. The host forwards its lifecycle here (onResume, onPause,
 * onDestroyView), while show and hide run when a page becomes visible or hidden and can cascade to
 * child fragments through showFragment and hideFragment. The visible flag records the last pass
 * and gates the state save in hide. Static helpers test whether a fragment or fragment manager is
 * in a usable state.
 */
package atws.activity.base;

import app.navigation.ServiceLocator;

import app.ids.ViewIds;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import atws.shared.activity.base.ActivityMask;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.component.ViewHelper;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import control.AppType;
import control.ControlRegistry;

import java.util.List;

import utils.AppSession;
import utils.Logger;

public class BaseFragmentLogic {

    /**
     * The owning fragment's callbacks; every subscription call passes this object as the fragment
     * key.
     */
    public final ActivityCallbacks fragment;
    public final ActivityMask sharedLogic;
    /**
     * Set only by initHelper and only for SharedBaseFragment hosts, so it can be null and every
     * use checks it.
     */
    public AccountChooserController helper;
    public boolean visible;

    /**
     * When true, a pause also detaches the fragment from its subscription; the default, taken from
     * bindService, is false.
     */
    public boolean isKeepAlive() {
        return bindService();
    }

    /** isKeepAlive's other name (the share sheet's web app overrides this one). */
    public boolean bindService() {
        return false;
    }

    /**
     * Null unless the host fragment is resumed, added, attached, not being removed and has a view.
     */
    public FragmentActivity getSafeActivity() {
        return getResumedActivity(fragment.getHostFragment());
    }

    public void initHelper(View root, boolean visible) {
        Fragment fragment = this.fragment.getHostFragment();
        if (fragment instanceof SharedBaseFragment) {
            helper = new AccountChooserController(((SharedBaseFragment)fragment), visible);
            helper.bindView(root);
        }
    }

    public BaseFragmentLogic(ActivityCallbacks fragment, ActivityMask sharedLogic) {
        this.fragment = fragment;
        this.sharedLogic = sharedLogic;
    }

    public void onAttachSubscription() {
        final Activity a = fragment.getActivity();
        if (a instanceof SubscriptionProvider) {
            BaseSubscription subscription = ((SubscriptionProvider) a).getSubscription();
            // The fragment is notified only for a valid subscription; an invalid one leads to no
            // onSubscriptionChanged call.
            if (!BaseSubscription.isInvalid(subscription)) {
                fragment.onSubscriptionChanged(subscription);
            }
        }
    }

    /**
     * The helper is released before the subscription, which is first detached and then released
     * for the same fragment key.
     */
    public void releaseSubscription() {
        if (helper != null) {
            helper.release();
        }

        BaseSubscription subscription = fragment.getSubscription4();
        if (subscription != null) {
            subscription.detachFragment(fragment);
            subscription.releaseFragment(fragment);
        }
    }

    /** The activity of the host fragment (null while it is detached). */
    public Activity getActivity() {
        return fragment.getActivity();
    }

    public Activity activity() {
        return getActivity();
    }

    /** The host's lifecycle, forwarded: resumed, the subscription takes the fragment back. */
    public void onResume() {
        BaseSubscription subscription = fragment.getSubscription4();
        if (subscription != null) {
            subscription.attachFragment(fragment);
        }
        // Runs after the attach, so overrides see the subscription already holding the fragment.
        onResumeHook();
    }

    public void onPause() {
        onPauseSubscription();
    }

    /** Nothing more at stop or at a state save: the pause already let the subscription go. */
    public void onStop() {
    }

    public void onSaveInstanceState() {
    }

    public void onDestroyView() {
        releaseSubscription();
    }

    public void onHideHook() {
    }

    public final void hideSilently() {
        hide(false);
    }

    /**
     * True only for a manager that exists, has not saved its state and is not destroyed, the
     * conditions under which a normal commit is allowed.
     */
    public static boolean isManagerSafe(FragmentManager fm) {
        return fm != null && !fm.isStateSaved() && !fm.isDestroyed();
    }

    public void hide(boolean recursively) {
        // The old visibility is read before it is cleared, because only the hide of a visible page
        // may save its state.
        boolean wasVisible = visible;
        visible = false;

        if (sharedLogic != null) {
            sharedLogic.onHide();
        }
        if (helper != null) {
            helper.onPause();
        }
        // The subscription is hidden with its fragment, so the fragment's next show resumes it
        // (onFragmentResumed) as show's setVisible(true) does only on a change.
        BaseSubscription subscription = fragment.getSubscription4();
        if (subscription != null) {
            subscription.setVisible(false);
        }

        // Children are hidden after the subscription, depth first, since each child's hide
        // recurses into its own children.
        Fragment f = fragment.getHostFragment();
        if (recursively) {
            f.getChildFragmentManager().getFragments().forEach(BaseFragmentLogic::hideFragment);
        }

        if (fragment.hasOptionsMenu()) {
            ControlRegistry.getInstance().getOrCreateExecutionFilter().onFragmentHidden(fragment.getHostFragment(), fragment.telemetryComponent());
        }

        if (f instanceof SharedBaseFragment) {
            SharedBaseFragment bf = (SharedBaseFragment)f;
            // Example: hiding a visible page that is neither being removed nor in a finishing
            // activity saves it into a new Bundle; hiding it again skips this because wasVisible
            // is then false.
            if (wasVisible && isSaveStateAllowed()) {
                boolean beingRemoved = f.isRemoving();
                Activity act = f.getActivity();
                boolean isFinishing = (act == null || act.isFinishing());
                if (!beingRemoved && !isFinishing) {
                    Bundle saved = new Bundle();
                    bf.saveInstanceGuarded(saved);
                }
            }
            // onPostCreate runs on every hide of a SharedBaseFragment, visible or not, and any
            // Throwable is logged so it does not escape hide.
            try {
                bf.onPostCreate();
            } catch (Throwable e) {
                bf.getLogger().err(".BaseFragmentLogic.onHide Error in onPauseGuarded() on " + this + " : " + e, e);
            }
        }
    }

    public void onPauseSubscription() {
        BaseSubscription subscription = fragment.getSubscription4();
        if (subscription != null) {
            subscription.pauseFragment(fragment);
            // Keep-alive pages let go of the subscription at pause; other pages are detached only
            // by releaseSubscription.
            if (isKeepAlive()) {
                subscription.detachFragment(fragment);
            }
        }
    }

    /**
     * Fragments that are not ActivityCallbacks or have no page state are skipped; the rest hide
     * recursively.
     */
    public static void hideFragment(Fragment f) {
        if (f instanceof ActivityCallbacks) {
            ActivityCallbacks af = (ActivityCallbacks)f;
            BaseFragmentLogic l = af.getPageState();
            if (l != null) {
                l.hide(true);
            }
        }
    }

    public void onResumeHook() {

    }

    public final void showSilently() {
        show(false);
    }

    public static FragmentActivity getResumedActivity(Fragment f) {
        FragmentActivity act = f.getActivity();
        // All six conditions must hold; for instance, a resumed fragment whose view is already
        // gone yields null.
        boolean isOk = f.isResumed() && !f.isRemoving() && act != null
                && !f.isDetached() && f.isAdded() && f.getView() != null;
        // The failing flags are logged only when extended logging is on.
        if (!isOk && AppSession.instance().isExtendedLogging()) {
            Logger.warning("Fragment is NOT safe: isResumed=" + f.isResumed()
                    + "|isRemoving=" + f.isRemoving() + "|getActivity=" + act + "|isDetached=" + f.isDetached()
                    + "|isAdded=" + f.isAdded() + "|getView=" + f.getView());
        }
        return isOk ? act : null;
    }

    public static void showFragment(Fragment f) {
        if (f instanceof ActivityCallbacks) {
            ActivityCallbacks af = (ActivityCallbacks) f;
            BaseFragmentLogic l = af.getPageState();
            if (l != null) {
                l.show(true);
            }
        }
    }

    public static void logFragmentState(Fragment f, String text) {
        String logtext = "FragmentState:(" + f + ")." + text;
        // The text goes to the app logger when platform logging is on, otherwise to Android's log
        // under the aTws tag.
        boolean isPlatformLoggingEnabled = ServiceLocator.getPlatformServices().isLoggingEnabled();
        if (isPlatformLoggingEnabled) {
            Logger.log(logtext, true);
        } else {
            Log.i("aTws", logtext);
        }
    }

    public void show(boolean recursively) {
        // bf stays null unless the callbacks object itself is a SharedBaseFragment; then the
        // restore and ready hooks are skipped.
        SharedBaseFragment bf = null;
        if (fragment instanceof SharedBaseFragment) {
            bf = (SharedBaseFragment)fragment;
        }

        if (bf != null) {
            try {
                bf.onRestoreHook();
            } catch (Throwable e) {
                bf.getLogger().err(".BaseFragmentLogic.onVisible Error in onResumeGuarded() on " + this + " : " + e, e);
            }
        }

        BaseSubscription subscription = fragment.getSubscription4();
        if (subscription != null) {
            // The attach comes before setVisible(true), so the subscription already holds the
            // fragment when it is told it is visible.
            subscription.attachFragment(fragment);
            subscription.setVisible(true);
        }

        if (helper != null) {
            helper.onResume();
        }
        // Fragments nested in a bottom sheet leave the toolbar's config-menu and feedback views as
        // they are.
        if (!(fragment.getHostFragment().getParentFragment() instanceof BottomSheetDialogFragment)) {
            updateHeaderVisibility();
            applyFeedbackVisibility();
        }
        if (fragment.hasOptionsMenu()) {
            ControlRegistry.getInstance().getOrCreateExecutionFilter().onFragmentShown(fragment.getHostFragment(), fragment.telemetryComponent());
        }

        // A recursive show cascades to the children instead of calling sharedLogic.onShow, so
        // onShow comes only from a non-recursive show, while hide always calls onHide.
        if (recursively) {
            fragment.getHostFragment().getChildFragmentManager().getFragments().forEach(BaseFragmentLogic::showFragment);
        }
        else if (sharedLogic != null) {
            sharedLogic.onShow();
        }

        if (bf != null) {
            try {
                bf.onSubscriptionReady();
            } catch (Throwable e) {
                bf.getLogger().err(".BaseFragmentLogic.onVisible Error in onPostResumeGuarded() on " + this + " : " + e, e);
            }
        }
        // Set last, so it becomes true even if a hook above threw and was logged.
        visible = true;
    }

    public boolean isSaveStateAllowed() {
        return true;
    }

    public void applyFeedbackVisibility() {
        // The feedback views are left untouched for the impact app type.
        if (!AppType.impact()) {
            Fragment f = fragment.getHostFragment();
            if (!(f instanceof SharedBaseFragment)) {
                return;
            }
            SharedBaseFragment bf = (SharedBaseFragment)f;
            Activity act = fragment.getActivity();
            // Feedback shows only when the fragment allows it and its activity is a
            // RequestCodeHost with feedback enabled; every toolbar view tagged feedback is then
            // shown, otherwise set gone.
            boolean isVisible = fragment.isFeedbackAllowed() && (act instanceof RequestCodeHost) && ((RequestCodeHost) act).isFeedbackEnabled();
            ToolbarUpdater tb = bf.getHostCallbacks();
            if (tb != null) {
                List<View> feedback = tb.findToolbarViewsWithTag("feedback");
                for (View fb : feedback) {
                    BaseUIUtil.setVisibleOrGone(fb, isVisible);
                }
                // Reported once per pass whenever feedback is visible, however many tagged views
                // were found, even none.
                if (isVisible) {
                    ((RequestCodeHost) act).onFeedbackShown();
                }
            }
        }
    }

    public void updateHeaderVisibility() {
        if (!(fragment instanceof SharedBaseFragment)) {
            return;
        }
        SharedBaseFragment bf = (SharedBaseFragment)fragment;
        ToolbarUpdater toolbarOwner = bf.getHostCallbacks();
        // Only a fragment that is a ConfigMenuListener changes the config-menu views, whose
        // visibility follows hasCapability.
        if (toolbarOwner != null && fragment instanceof ConfigMenuListener) {
            List<View> l = toolbarOwner.findToolbarViewsById(ViewIds.CONFIG_MENU);
            boolean hasCapability = hasCapability();
            for (View headerRecord : l) {
                ViewHelper.setVisible(hasCapability, headerRecord);
            }
        }
    }

    public final boolean hasCapability() {
        // Either the fragment or its activity enabling the config menu is enough.
        return ((fragment instanceof ConfigMenuListener && ((ConfigMenuListener) fragment).isConfigMenuEnabled()) ||
                (fragment.getActivity() instanceof ConfigMenuListener && ((ConfigMenuListener) fragment.getActivity()).isConfigMenuEnabled()));
    }
}
