package login;

import com.connection.auth2.AuthProcessor;

/**
 * What the session's login holds between its steps: the authentication in progress (the second
 * factor, the server's certificate) and whether an untrusted certificate is accepted by itself.
 */
public interface LoginProcessor {
    /** The authentication of the login in progress, or null. */
    AuthProcessor getAuthResult();

    default AuthProcessor getAuthProcessor() {
        return getAuthResult();
    }

    boolean isAutoAccept();

    void setAutoAccept(boolean autoAccept);
}
