package atws.shared.persistent;

import com.connection.auth2.LoadedToken;

import utils.Logger;

/**
 * The permanent token store: the login tokens kept for the next start, one value per user name.
 */
public class SecureStorage extends PrefixedStorage {

    public SecureStorage(String prefix, Runnable saver) {
        super(prefix, saver);
    }

    /** Called after the stored text was decoded: reports what the store holds. */
    public void load() {
        Logger.log(prefix() + size() + " tokens loaded", true);
    }

    public boolean hasData() {
        return !isEmpty();
    }

    public void store(LoadedToken token) {
        put(token.getUserName(), token.value());
    }
}
