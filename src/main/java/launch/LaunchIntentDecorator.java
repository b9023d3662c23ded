package launch;

import android.app.Activity;
import android.content.Intent;

import atws.shared.app.AppStartupParamsMgr;

/**
 * Adds to the intent of the login screen what the screen that starts it knows: the startup mode's
 * login rules, or the intent that the login screen opens once logged in.
 */
public class LaunchIntentDecorator {

    private static final String START_INTENT = "atws.activity.login.startIntent";
    private static final String NO_AUTH = "atws.activity.login.no_auth";

    /** A mode that must not log in by itself (a new user's code, live only) turns the auto login off. */
    public static void applyStartupMode(AppStartupParamsMgr.StartupMode mode, Intent intent) {
        intent.putExtra("atws.paid.auto.login", mode.autoLoginAllowed());
    }

    /** The screen to open after the login, and whether to log in at all, go on from the starting screen. */
    public static void applyActivityExtras(Activity activity, Intent intent) {
        Intent started = activity.getIntent();
        if (started == null) {
            return;
        }
        Intent startIntent = started.getParcelableExtra(START_INTENT);
        if (startIntent != null) {
            intent.putExtra(START_INTENT, startIntent);
        }
        if (started.hasExtra(NO_AUTH)) {
            intent.putExtra(NO_AUTH, started.getBooleanExtra(NO_AUTH, false));
        }
    }
}
