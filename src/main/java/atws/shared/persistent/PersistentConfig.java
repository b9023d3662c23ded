package atws.shared.persistent;

import melneno.BackgroundTaskRunner;

/** The app's web configuration: the host that the server-driven (iServer) web pages load from. */
public class PersistentConfig {
    public static final PersistentConfig instance = new PersistentConfig();

    /** The web app host the server described (null until it did). */
    public String getWebAppHost() {
        return BackgroundTaskRunner.host();
    }

    /** The name of the section that shows the server-driven web page on the contract details. */
    public String getWebAppOptions() {
        return resources.ResourceStrings.getString(atws.app.R.string.CD2_SECTION_EMBEDDED_WEB);
    }
}
