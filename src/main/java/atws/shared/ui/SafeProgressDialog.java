/*
 * Progress dialog whose show and dismiss do nothing but log the current stack trace when its
 * activity is a BaseActivity2 whose lifecycle state reports finishing; in every other case both
 * calls go to the superclass.
 */
package atws.shared.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import atws.shared.activity.base.BaseActivity2;

import utils.Logger;

import java.util.Arrays;

public class SafeProgressDialog extends ProgressDialog {

    public final Activity activity;

    public SafeProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        // Any other activity type is never checked, so its dialogs always reach super.dismiss.
        if (activity instanceof BaseActivity2 && ((BaseActivity2) activity).getLifecycleState().isFinishing()) {
            Logger.log("Attempt to dismiss dialog with already finished activity, stack trace:" + Arrays.asList(Thread.currentThread().getStackTrace()));
        } else {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (activity instanceof BaseActivity2 && ((BaseActivity2) activity).getLifecycleState().isFinishing()) {
            Logger.log("Attempt to show dialog with already finished activity, stack trace:" + Arrays.asList(Thread.currentThread().getStackTrace()));
        } else {
            super.show();
        }
    }
}
