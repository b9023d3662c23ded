package app.impact;

import android.view.View;

import atws.activity.base.BaseActivity;
import atws.activity.base.NavMenuActivityHelper;
import atws.activity.navmenu.NavMenuBase;

/**
 * The activity logic of the impact app: as the regular one, but its pages have no side navigation
 * menu (they navigate by their bottom bar and web pages).
 */
public class WebAppUtils extends NavMenuActivityHelper {

    public WebAppUtils(ActivityHost host) {
        super(host);
    }

    /** No side menu. */
    @Override
    public NavMenuBase createNavMenu(View view, BaseActivity baseActivity) {
        return null;
    }
}
