/*
 * Routes a click from the app header to the matching action based on its ClickSource. A bulletin
 * click opens bulletins, an Fyi click opens FYIs, a TwsPush click opens pushes, and a PageMenu
 * click goes to a BaseActivity's page-config menu. The method returns true when the click counts
 * as handled.
 */
package atws.activity.main;

import app.navigation.ServiceLocator;

import android.app.Activity;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.app.R;

public abstract class HeaderNotificationMgr {
    public enum ClickSource { PageMenu, Bulletin, Fyi, TwsPush }

    /**
     * Returns false for any activity that is not a BaseActivity, so the caller can fall back to
     * other handling.
     */
    public static boolean onPageMenuClick(Activity menuActivity, View anchorView) {
        if (menuActivity instanceof BaseActivity) {
            ((BaseActivity) menuActivity).onPageConfigMenuClick(anchorView);
            return true;
        }
        return false;
    }

    public static boolean handleClick(Activity menuActivity, ClickSource message) {
        if (menuActivity == null || menuActivity.getWindow() == null) {
            // An activity that is missing or has no window is reported as handled, so the click is
            // swallowed rather than passed on.
            return true;
        }
        View accountSelectorView = menuActivity.getWindow().getDecorView().findViewById(
                R.id.account_text);
        View pageMenuButton = menuActivity.getWindow().getDecorView().findViewById(R.id.page_menu_button);
        switch (message) {
            case Bulletin:
                // The bulletin is opened with -1 as its selection argument.
                ServiceLocator.getFyiProcessor().openBulletin(menuActivity, -1);
                return true;
            case Fyi:
                ServiceLocator.getFyiProcessor().openFyi(menuActivity, true);
                return true;
            case PageMenu:
                return onPageMenuClick(menuActivity, accountSelectorView);
            case TwsPush:
                ServiceLocator.getFyiProcessor().openTwsPush(menuActivity, true);
                return true;
        }
        return false;
    }
}
