/*
 * Hosts a flow controller inside a fragment and passes the fragment's lifecycle and results on to
 * it. A subclass builds the controller in createController2, which runs from onCreateGuarded2.
 * After that, the start, stop, restore, save, activity-result and destroy callbacks each forward
 * to the controller when it is non-null. The fragment inflates one shared layout and never
 * subscribes to data. hasCallingActivity records at attach time whether the hosting activity was
 * started for a result, and setActivityResult sends a result back to that caller.
 */
package atws.activity.lorvavia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

import ibkeymodel.AccountInfo;

import utils.TaggedLogger;

/**
 * T is the controller type that getController casts to.
 */
public abstract class LorvaViaHostFragment<T extends LorvaViaFragmentController,M extends AccountInfo> extends BaseFragment {

    public static final TaggedLogger log = new TaggedLogger("IB_Key");

    /**
     * Set in onAttachGuarded2; getCallingActivity is non-null only when the activity was launched
     * with startActivityForResult.
     */
    public boolean hasCallingActivity;

    /**
     * Receives the saved-state bundle, which is null on first creation, and the level argument
     * passed through unchanged from onCreateGuarded2.
     */
    public abstract LorvaViaFragmentController createController2(Bundle savedInstanceState, int level);

    /**
     * Stays null until onCreateGuarded2 has run, or when createController2 returns null; every
     * forwarding method checks for null, so earlier callbacks do nothing.
     */
    public LorvaViaFragmentController controller;

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);
        hasCallingActivity = requireActivity().getCallingActivity() != null;
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        controller = createController2(savedInstanceState, 2131429255);
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lorvavia_activity_common_fragment, container, false);
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... params) {
        // Returning NONE means the base fragment has no data subscription to manage for this
        // screen.
        return BaseSubscription.NONE;
    }

    @Override
    public void onPostCreate() {
        if (controller != null) {
            controller.onPause3();
        }
        super.onPostCreate();
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        if (controller != null) {
            controller.onResume2();
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (controller != null) {
            controller.saveState(outState);
        }
    }

    public boolean isBackHandled(){
        // The controller's handleBackPressed always runs when a controller exists, and this
        // returns true (back consumed) only when its result says no further back handling is
        // needed; with no controller it returns false, so the default back behaviour applies.
        return controller != null && !controller.handleBackPressed().m_backNeeded;
    }

    /** The flow's controller, as the host's type names it. */
    @SuppressWarnings("unchecked")
    public T getController() {
        // The cast is unchecked, so a controller that is not a T fails only where the caller uses
        // the result.
        return (T) controller;
    }

    public boolean getHasCallingActivity() {
        return hasCallingActivity;
    }

    public void setActivityResult(int resultCode, Intent data) {
        // The result reaches a caller only if the activity was started for a result; see
        // hasCallingActivity.
        requireActivity().setResult(resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null) {
            controller.onActivityResult2(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            // isFinishing lets the controller tell a final close apart from a destroy that is
            // followed by recreation, such as a configuration change.
            controller.onHostDestroy(requireActivity().isFinishing());
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (controller != null) {
            controller.onStart2();
        }
    }

    @Override
    public void onStop() {
        // The controller stops before super.onStop, the reverse of onStart, where super runs
        // first.
        if (controller != null) {
            controller.onStop2();
        }
        super.onStop();
    }
}
