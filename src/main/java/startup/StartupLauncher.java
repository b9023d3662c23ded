package startup;

import android.app.Activity;

import app.attrs.AppContext;

import atws.shared.util.LinksUtils;

import utils.Logger;

/** Opens what the start screens (welcome, login links) offer outside the app: the sign-up form. */
public final class StartupLauncher {

    private StartupLauncher() {
    }

    /** The sign-up form of the type, in the browser. */
    public static void startSignup(Activity activity, LinksUtils.TwsSignupType type) {
        String url = LinksUtils.getSignupUrl(type);
        Logger.log("StartupLauncher.startSignup " + type + " from " + (activity != null ? activity.getClass().getSimpleName() : null), true);
        AppContext.instance().openUrl(url, true);
    }
}
