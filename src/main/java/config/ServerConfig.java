package config;

/**
 * The settings the server gives the session after login: the symbols it subscribes to (comma
 * separated) and the account's preferences (prefs.AccountPreferences). A null part is not given.
 */
public class ServerConfig {
    public final String symbols;
    public final String preferences;

    public ServerConfig(String symbols, String preferences) {
        this.symbols = symbols;
        this.preferences = preferences;
    }

    public String symbols() {
        return symbols;
    }

    public String preferences() {
        return preferences;
    }
}
