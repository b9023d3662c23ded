package login;

import com.connection.auth2.LoadedToken;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.TokenData;

/**
 * Who logs in: the user name, the secret (password) that answers the server's challenge, the
 * tokens held, and the login options (PAPER for a paper-trading login).
 */
public class Credentials {
    public static final int PAPER = 1;

    public final String username;
    public final String secret;
    public final LoadedTokenDataList tokens;
    public final int options;

    public Credentials(String username, String secret, LoadedTokenDataList tokens, int options) {
        this.username = username;
        this.secret = secret;
        this.tokens = tokens != null ? tokens : new LoadedTokenDataList();
        this.options = options;
    }

    public String username() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    public String secret() {
        return secret;
    }

    public LoadedTokenDataList tokens() {
        return tokens;
    }

    public int options() {
        return options;
    }

    public boolean isPaper() {
        return (options & PAPER) != 0;
    }

    public boolean hasSessionToken() {
        return tokens.hasSoftOrZenith();
    }

    public boolean hasPermanentToken() {
        return tokens.hasPermToken();
    }

    public boolean hasTstToken() {
        return tokens.hasTstToken();
    }

    /** The token to offer when logging in under a new client id: a session token, else the permanent one, else a TST. */
    public TokenData preferredToken() {
        LoadedToken token = tokens.getSoftOrZenithToken();
        if (token == null) {
            token = tokens.getPermToken();
        }
        return token != null ? token : tokens.getTstToken();
    }

    @Override
    public String toString() {
        return "Credentials[user=" + username + (isPaper() ? ", paper" : "") + ", " + tokens + "]";
    }
}
