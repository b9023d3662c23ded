package tasks;

import com.connection.auth2.LoadedTokenDataList;

import credentials.CredentialsCallback;

import login.LoginViewHost;

import session.LoginSession;

/**
 * One login started from a login screen, with the stored tokens to use (null to log in with the
 * form's password). onSession receives the session, or LoginSession.FAILED.
 */
public abstract class LoginTask extends CredentialsCallback {
    public final LoginViewHost host;

    public LoginTask(LoadedTokenDataList tokens, LoginViewHost host) {
        this.tokens = tokens;
        this.host = host;
    }

    public abstract void onSession(LoginSession session);

    @Override
    public void onSuccess(LoginSession session) {
        onSession(session);
    }

    /** The login screen shows why the login failed (its error line; the next login clears it). */
    @Override
    public void onFailure() {
        super.onFailure();
        if (!getErrors().isEmpty()) {
            host.setErrorText(String.join("\n", getErrors()));
        }
        onSession(LoginSession.FAILED);
    }
}
