package app.impact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.navigation.ServiceLocator;

import atws.activity.base.ActivityLogicBase;
import atws.activity.base.BaseActivity;
import atws.activity.navmenu.NavMenuBase;

/**
 * The activity logic of the impact app: its pages have no side navigation menu (they navigate by
 * their bottom bar and web pages).
 */
public class WebAppUtils extends ActivityLogicBase {

    public WebAppUtils(ActivityHost host) {
        super(host);
    }

    /** A demo session goes to the welcome page, where a real login starts. */
    @Override
    public void showStartupFragment(Activity activity) {
        Class<?> welcome = ServiceLocator.getPageIntentFactory().welcomePage();
        if (activity != null && welcome != null && !welcome.isInstance(activity)) {
            activity.startActivity(new Intent(activity, welcome));
        }
    }

    /** No side menu. */
    @Override
    public NavMenuBase createNavMenu(View view, BaseActivity baseActivity) {
        return null;
    }
}
