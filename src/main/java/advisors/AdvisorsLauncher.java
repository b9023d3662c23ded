package advisors;

import android.app.Activity;
import android.content.Context;

import app.navigation.ServiceLocator;

import help.HelpLauncher;

import java.util.Collections;

import ssoserver.SsoServer;

/**
 * Opens the interactive advisors pages of the portal (SSO pages, see SsoServer): the advisors' start page, an
 * advised account or group (by its key), a model to manage and the information page.
 */
public class AdvisorsLauncher {
    /** Debug: the demo accounts show the advisors' buttons. */
    public static boolean demoMode;

    private static final String SERVICE = "AM.LOGIN";

    public static void launch(Context context) {
        HelpLauncher.openWebApp(context, new SsoServer("interactive_advisors", SERVICE, true, null));
    }

    /** The page of an advised account or group, over the screen in front. */
    public static void open(String key) {
        openOnTop(new SsoServer("interactive_advisors", SERVICE, true, Collections.singletonMap("account", key)));
    }

    public static void manageModel(String modelId) {
        openOnTop(new SsoServer("interactive_advisors_model", SERVICE, true, Collections.singletonMap("model", modelId)));
    }

    public static void openInfo(Context context) {
        HelpLauncher.openWebApp(context, new SsoServer("interactive_advisors_info", SERVICE, true, null));
    }

    private static void openOnTop(SsoServer page) {
        Activity activity = ServiceLocator.getTopActivity();
        if (activity != null) {
            HelpLauncher.openWebApp(activity, page);
        }
    }
}
