package atws.shared.persistent;

import melneno.BackgroundTaskRunner;

/** The app's web configuration: the host that the server-driven (iServer) web pages load from. */
public class PersistentConfig {
    public static final PersistentConfig instance = new PersistentConfig();

    /** The web app host the server described (null until it did). */
    public String getWebAppHost() {
        return BackgroundTaskRunner.host();
    }
}
