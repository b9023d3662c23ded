package login;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import atws.shared.ui.tooltip.Tooltip;

/**
 * The screen that shows a login form (BaseLoginActivity): its views, its activity, the error text
 * and the tooltips of the form.
 */
public interface LoginViewHost {
    <T extends View> T findViewById(int id);

    <T extends View> T requireViewById(int id);

    Activity getActivity();

    FragmentActivity getHostActivity();

    FragmentActivity getFragmentActivity();

    /** Opens the chooser of the region to log in to, on hosts whose login asks for it first. */
    default void openRegionSelector() {
    }

    /** Whether the form logs in to the trading platform itself (not a hosted company login). */
    boolean isTwsOrHosted();

    void showTooltip(Tooltip tooltip, View anchor);

    void setErrorText(CharSequence text);

    /** The kind of login the screen offers. */
    default atws.util.LoginType getLoginType() {
        return atws.util.LoginType.DEFAULT;
    }

    /** The form's login button was pressed: log in with what the form holds. */
    void onLoginClick();
}
