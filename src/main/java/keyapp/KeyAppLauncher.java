package keyapp;

import android.app.Activity;

import lorvavia.LorvaViaCodeIntents;

/**
 * Opens the second-factor key app (the authenticator's challenge screen, LorvaVia) when a login
 * waits for its code; the screen answers with the request code given.
 */
public final class KeyAppLauncher {

    private KeyAppLauncher() {
    }

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(LorvaViaCodeIntents.createIntent(activity), requestCode);
    }
}
