package atws.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.navigation.ServiceLocator;

import atws.activity.navmenu.NavMenuBase;
import atws.activity.navmenu.TwsNavMenu;

/**
 * The activity logic of the regular (not impact) app: its pages carry the side navigation menu.
 */
public class NavMenuActivityHelper extends ActivityLogicBase {

    public NavMenuActivityHelper(ActivityHost host) {
        super(host);
    }

    /**
     * A demo session skips the startup alerts and goes to the welcome page, where a real login
     * starts.
     */
    @Override
    public void showStartupFragment(Activity activity) {
        Class<?> welcome = ServiceLocator.getPageIntentFactory().welcomePage();
        if (activity != null && welcome != null && !welcome.isInstance(activity)) {
            activity.startActivity(new Intent(activity, welcome));
        }
    }

    @Override
    public NavMenuBase createNavMenu(View view, BaseActivity baseActivity) {
        return new TwsNavMenu(view, baseActivity);
    }
}
