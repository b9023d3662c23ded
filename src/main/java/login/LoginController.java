package login;

import android.view.View;

import atws.app.R;

import control.AppType;

/**
 * The login form of the regular application's login screens (user name and password, live or
 * paper): the login button clears the last attempt's error and starts the host's login.
 */
public class LoginController extends LoginActLogic {
    public final int progressViewId;
    public final int errorViewId;

    public LoginController(LoginViewHost host, int progressViewId, int errorViewId) {
        super(host, R.string.PAPER_LOGIN, 0);
        this.progressViewId = progressViewId;
        this.errorViewId = errorViewId;
    }

    /** Continuing a sign-up application is offered by the regular application, not by impact. */
    public static boolean isSignupAvailable() {
        return !AppType.impact();
    }

    @Override
    public void onLoginClicked(View v) {
        activity.setErrorText(null);
        setVisible(errorViewId, false);
        activity.onLoginClick();
    }

    public void setVisible(int viewId, boolean visible) {
        View view = viewId != 0 ? activity.findViewById(viewId) : null;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
