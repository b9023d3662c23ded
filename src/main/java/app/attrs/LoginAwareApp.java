/*
 * Installs a static login callback on the base app. Each run looks up the currently tracked
 * activity and, only when it is a main login screen, tells it that login is prepared.
 */
package app.attrs;

import android.app.Activity;

import atws.activity.login.BaseMainLoginActivity;
import atws.shared.app.BaseApp;

public abstract class LoginAwareApp extends BaseApp {
    public static void installLoginCallback() {
        BaseApp.loginCallback = new Runnable() {
            @Override
            public void run() {
                final Activity activity = AppContext.instance().getActivityTracker().getCurrentActivity();
                if (activity instanceof BaseMainLoginActivity) {
                    // Posting through runOnUiThread keeps the screen hook on the UI thread,
                    // whichever thread runs the callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseMainLoginActivity) activity).onLoginPrepared();
                        }
                    });
                }
            }
        };
    }

}
