package atws.shared.app;

import com.connection.connect.BaseConnectLogic;

import atws.shared.persistent.PersistentSettings;

/**
 * Hands the connection settings of the login options to the connection: the host setting (FARM,
 * "[server@]host[:port]"), the host that the server redirected the last login to, and SSL.
 */
public class ClientSettings {

    /**
     * farm and redirectHost: the values to use, or null; fromSettings: a null value is read from
     * the settings (the host setting, the redirect host of a paid login) instead of left empty.
     */
    public static void apply(String farm, boolean fromSettings, String redirectHost) {
        PersistentSettings settings = PersistentSettings.instance;
        String host = farm != null || !fromSettings ? farm : settings.getFarm();
        String redirect = redirectHost != null || !fromSettings ? redirectHost : settings.getString(BaseConnectLogic.RedirectHost.PAID.key());
        BaseConnectLogic.instance().setHosts(host, redirect, settings.isUseSsl());
    }
}
