package credentials;

import com.connection.auth2.LoadedTokenDataList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import session.LoginSession;

/**
 * Collects the credentials a login form submits (user name, password or stored tokens, live or
 * paper) and receives
 * the outcome: onSuccess with the session, or onFailure. A callback made around another one
 * hands failures on to it.
 */
public abstract class CredentialsCallback {
    public final CredentialsCallback wrapped;
    public final List<String> errors;
    public Map<String, String> presetData;
    public LoadedTokenDataList tokens;
    public String userName;
    public String password;
    public boolean paperTrading;

    public CredentialsCallback() {
        this(null);
    }

    public CredentialsCallback(CredentialsCallback wrapped) {
        this.wrapped = wrapped;
        this.errors = wrapped != null ? wrapped.errors : new ArrayList<>();
        this.presetData = wrapped != null ? wrapped.presetData : null;
        this.tokens = wrapped != null ? wrapped.tokens : null;
    }

    public abstract void onSuccess(LoginSession session);

    public void onFailure() {
        if (wrapped != null) {
            wrapped.onFailure();
        }
    }

    /** The form refused the input before any login. */
    public void reject() {
        onFailure();
    }

    /** Credentials given by the starting app instead of the form (a hosted login); null for a form login. */
    public Map<String, String> getPresetData() {
        return presetData;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setUserName(String name) {
        userName = name;
    }

    public void setPassword(String secret) {
        password = secret;
    }

    public void setPaperTrading(boolean paper) {
        paperTrading = paper;
    }

    /** Stored tokens to log in with instead of the password; null for a password login. */
    public LoadedTokenDataList getTokens() {
        return tokens;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isPaperTrading() {
        return paperTrading;
    }
}
