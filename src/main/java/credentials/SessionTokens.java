package credentials;

import com.connection.auth2.LoadedToken;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.XYZSessionTokenType;

/**
 * The tokens that the server issued to this session's login; a permanent one lets the next login
 * restore access without the password.
 */
public class SessionTokens {
    private LoadedTokenDataList m_tokens = new LoadedTokenDataList();

    public synchronized void set(LoadedTokenDataList tokens) {
        m_tokens = tokens == null ? new LoadedTokenDataList() : new LoadedTokenDataList(tokens);
    }

    public synchronized LoadedTokenDataList copy() {
        return new LoadedTokenDataList(m_tokens);
    }

    public synchronized void remove(XYZSessionTokenType type) {
        m_tokens.remove(type);
    }

    public synchronized void clear() {
        m_tokens = new LoadedTokenDataList();
    }

    /** The permanent token, or null. */
    public synchronized LoadedToken permanentToken() {
        return m_tokens.get(XYZSessionTokenType.PERM_TOKEN);
    }

    public boolean canRestoreAccess() {
        return permanentToken() != null;
    }
}
