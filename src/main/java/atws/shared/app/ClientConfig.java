package atws.shared.app;

/**
 * The client of the trading session, created once at the platform's start; its connection
 * settings come from the login options (ClientSettings).
 */
public class ClientConfig {

    public static void init() {
        BaseClient.init(BaseApp.instance());
    }
}
