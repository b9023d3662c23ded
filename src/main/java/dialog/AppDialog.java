package dialog;

import android.app.Activity;
import android.view.View;

import atws.app.R;

import dialogs.ProgressDialog2;

/**
 * A message dialog of an activity's dialog id whose content has a divider under the title, and an
 * action for when it is closed in any way (a button, back or a touch outside).
 */
public class AppDialog extends ProgressDialog2 {

    public AppDialog(Activity activity, int dialogId, boolean cancelable, boolean canceledOnTouchOutside) {
        super(activity, dialogId, cancelable, canceledOnTouchOutside);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog;
    }

    public View getContentLayout() {
        return getContentView();
    }

    public void setOnDismissAction(Runnable action) {
        setOnDismissListener(dialog -> {
            if (action != null) {
                action.run();
            }
        });
    }
}
