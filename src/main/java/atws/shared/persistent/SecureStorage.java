package atws.shared.persistent;

import atws.shared.app.BaseClient;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.LoadedToken;
import com.connection.auth2.LoadedTokenDataList;

import utils.Logger;

/**
 * The permanent token store: the login tokens kept for the next start, one value per user name.
 */
public class SecureStorage extends PrefixedStorage {

    public SecureStorage(String prefix, Runnable saver) {
        super(prefix, saver);
    }

    /**
     * Called after the stored text was decoded: the last user's token becomes the client's session
     * token, which the start restores the session from.
     */
    public void load() {
        Logger.log(prefix() + size() + " tokens loaded", true);
        String userName = PersistentSettings.instance.getUname();
        Object value = userName != null ? get(userName) : null;
        BaseClient client = BaseClient.instance();
        if (value != null && client != null) {
            LoadedToken token = client.getAppSettings().loadToken(AuthMessage.fromHex((String) value), userName, "");
            client.getSessionTokens().set(new LoadedTokenDataList(token));
        }
    }

    public boolean hasData() {
        return !isEmpty();
    }

    public void store(LoadedToken token) {
        put(token.getUserName(), token.value());
    }
}
