/*
 * Rebuilds the controller's login session from the template session, keeping its user name and
 * password but no token list and with paper trading off, and declares a dialog-showing callback.
 */
package login;

import app.navigation.ServiceLocator;

import android.os.Bundle;

import session.LoginSession;

public final class SessionRestorer {
    public static final SessionRestorer instance = new SessionRestorer();

    public static final void restoreLoginSession() {
        LoginSession template = LoginSession.template;
        LoginSession session = new LoginSession(template.getUserName(), template.getPassword(),
                null, false);
        ServiceLocator.getAppState().getController().setLoginSession(session);

    }

    public interface DialogShower {
        boolean showDialog(int id, Bundle args);
    }

}
