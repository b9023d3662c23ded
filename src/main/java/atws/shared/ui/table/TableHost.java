/*
 * Hides whether a table lives in an activity or a fragment. The table uses it to reach the
 * activity and its views, the lifecycle owner and the UI thread. ActivityHost wraps an Activity
 * directly and always reports a successful UI-thread run. FragmentHost goes through
 * ActivityCallbacks and reports failure when no activity is present or an exception is raised.
 * postOnUiThread and runOnUiThread both route to tryRunOnUiThread, and runOnUiThread drops the
 * result.
 */
package atws.shared.ui.table;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import atws.activity.base.ActivityCallbacks;
import utils.Logger;

public interface TableHost {

    Activity getActivity();
    View findViewById(int id);
    LifecycleOwner getViewLifecycleOwner();
    boolean tryRunOnUiThread(Runnable runnable);

    /**
     * Posting defaults to tryRunOnUiThread, so on an activity that is already on the UI thread the
     * runnable may run at once rather than later.
     */
    default boolean postOnUiThread(Runnable runnable) {
        return tryRunOnUiThread(runnable);
    }

    default void runOnUiThread(Runnable runnable) {
        tryRunOnUiThread(runnable);
    }


    class ActivityHost implements TableHost {

        public final Activity activity;
        /**
         * Stays null for an activity that is not a FragmentActivity, and getViewLifecycleOwner
         * then returns null.
         */
        public FragmentActivity fragmentActivity;

        public ActivityHost(Activity activity) {
            this.activity = activity;
            if (activity instanceof FragmentActivity) {
                this.fragmentActivity = (FragmentActivity) activity;
            }
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public View findViewById(int id) {
            return activity.findViewById(id);
        }

        @Override
        public LifecycleOwner getViewLifecycleOwner() {
            return fragmentActivity;
        }

        @Override
        public boolean tryRunOnUiThread(Runnable runnable) {
            activity.runOnUiThread(runnable);
            // Returns true even though Activity.runOnUiThread gives no result.
            return true;
        }
    }
    class FragmentHost implements TableHost {

        public final ActivityCallbacks callbacks;

        public FragmentHost(ActivityCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public Activity getActivity() {
            return callbacks.getActivity();
        }

        @Override
        public View findViewById(int id) {
            return callbacks.findViewById(id);
        }

        @Override
        public LifecycleOwner getViewLifecycleOwner() {
            // Needs a host fragment from the callbacks, with a created view, to get its view
            // lifecycle owner.
            return callbacks.getHostFragment().getViewLifecycleOwner();
        }

        @Override
        public boolean tryRunOnUiThread(Runnable runnable) {
            // Any exception is logged and turned into a false result instead of reaching the
            // caller.
            try{
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(runnable);
                    return true;
                }
            } catch (Exception ex) {
                Logger.error("error: " + ex);
            }

            return false;
        }
    }

}
