package atws.shared.util;

import android.net.Uri;

import control.Record;

/**
 * The web tools that the app opens by link (help, disclosures, feedback, the lens pages, the live
 * re-login), each under its own address.
 */
public enum MobileTool {
    FAQ("https://help.example/faq", null),
    DISCLOSURES("https://www.broker.example/disclosures", null),
    FEEDBACK("https://www.broker.example/mobile/feedback", "supportsFeedback"),
    RATING("https://www.broker.example/mobile/rating", null),
    FIN_LENS("https://www.broker.example/mobile/fin-lens", null),
    IMPACT_LENS("https://www.broker.example/mobile/impact-lens", null),
    RELOGIN_LIVE("https://www.broker.example/mobile/relogin-live", null);

    /** What a page gives a tool that it opens: the contract, and the tool's parameters. */
    public interface ParamsProvider {
        Record contractRecord();

        /** The parameters for the tool, or null for none. */
        String toolParams(MobileTool mobileTool);
    }

    private final String m_url;
    private final String m_featureFlagId;

    MobileTool(String url, String featureFlagId) {
        m_url = url;
        m_featureFlagId = featureFlagId;
    }

    public String url() {
        return m_url;
    }

    /** The name under which a web page learns whether this client supports the tool, or null. */
    public String featureFlagId() {
        return m_featureFlagId;
    }

    /** The app has the screens the tool leads to. */
    public boolean isSupported() {
        return true;
    }

    /** The tool whose address the link starts with, or null. */
    public static MobileTool getMobileToolByURI(Uri uri) {
        String link = uri != null ? uri.toString() : null;
        if (link != null) {
            for (MobileTool tool : values()) {
                if (link.startsWith(tool.m_url)) {
                    return tool;
                }
            }
        }
        return null;
    }
}
