package atws.shared.web;

import melneno.RestWebAppName;

/** The lenses (views of a portfolio through a theme): each is a web app with a settings page. */
public enum Lens {
    IMP("imp", RestWebAppName.IMP_LENS, "Impact lens settings"),
    FIN("fin", RestWebAppName.FIN_LENS, "Financial lens settings");

    private final String m_codeName;
    private final RestWebAppName m_webApp;
    private final String m_settingsTitle;

    Lens(String codeName, RestWebAppName webApp, String settingsTitle) {
        m_codeName = codeName;
        m_webApp = webApp;
        m_settingsTitle = settingsTitle;
    }

    public String codeName() { return m_codeName; }
    public RestWebAppName webApp() { return m_webApp; }
    public String settingsTitle() { return m_settingsTitle; }

    /** The settings page, below the lens web app. */
    public String settingsRelativeURL() {
        return "settings";
    }

    /** The lens with this code name; null for none. */
    public static Lens byCodeName(String codeName) {
        for (Lens lens : values()) {
            if (lens.m_codeName.equals(codeName)) {
                return lens;
            }
        }
        return null;
    }
}
