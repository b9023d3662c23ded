package login;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.XYZSessionTokenType;

import fix.message.ServerResponse;

/**
 * The app side of a login, as ControlRegistry asks it: answers the server's challenge, holds
 * the stored tokens, decides on reconnects, and runs the login's follow-ups on its thread.
 */
public interface LoginHandler {
    /** Answers the server's challenge of the login in progress. */
    void onAuthMessage(AuthMessage message, MobileAuthParams params);

    /** The server accepted the login; the response holds the session (see LoginMessage). */
    void onLoginSuccess(ServerResponse response);

    /** Tokens the server issued with the login, to log in with next time. */
    void onTokensIssued(LoadedTokenDataList tokens);

    /** The server refused the login: its code (LoginErrorCode ids) and text. */
    void onLoginFailed(Integer code, String text);

    /** The server sends the client to another host ("[server@]host[:port]"). */
    void onRedirect(String target);

    void onLoggedOut();

    void onSwitchToRwStopped();

    void cleanup();

    void post(Runnable runnable);

    boolean isSecureReconnectEnabled();

    boolean isAutoReconnect();

    boolean isReconnectAllowed();

    boolean canRetryLogin();

    boolean useTstToken();

    XYZSessionTokenType tstTokenType();

    boolean hasPermanentToken();

    boolean hasStoredPermanentToken();

    boolean hasTstToken();

    LoadedTokenDataList loadTokens(LoadedTokenDataList.ReadTokensMode mode);
}
