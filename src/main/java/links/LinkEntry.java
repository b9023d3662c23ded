package links;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * One link the server gave (or one web app descriptor): its id, title and URL, whether the menu hides it, whether
 * the page wants an SSO sign-in, and the parameters its URL takes.
 */
public class LinkEntry {
    private final String m_id;
    private final String m_title;
    private final String m_url;
    private final String m_helpLink;
    private final boolean m_hidden;
    private final boolean m_ssoRequired;
    private final Map<String, String> m_params;
    private final String m_iconName;

    public LinkEntry(String id, String title, String url, String helpLink, boolean hidden, boolean ssoRequired, Map<String, String> params) {
        this(id, title, url, helpLink, hidden, ssoRequired, params, null);
    }

    public LinkEntry(String id, String title, String url, String helpLink, boolean hidden, boolean ssoRequired, Map<String, String> params,
                     String iconName) {
        m_iconName = iconName;
        m_id = id;
        m_title = title;
        m_url = url;
        m_helpLink = helpLink;
        m_hidden = hidden;
        m_ssoRequired = ssoRequired;
        m_params = params != null ? params : new LinkedHashMap<>();
    }

    /** {"id","title","url","help","hidden","sso","icon","params":{name:value}} as the server sends a link. */
    public static LinkEntry fromJson(JSONObject json) {
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject p = json.optJSONObject("params");
        if (p != null) {
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, p.optString(key));
            }
        }
        return new LinkEntry(json.optString("id", null), json.optString("title", null), json.optString("url", null),
                json.optString("help", null), json.optBoolean("hidden"), json.optBoolean("sso"), params,
                json.optString("icon", null));
    }

    public String id() { return m_id; }
    public String title() { return m_title; }
    public String url() { return m_url; }
    public String getUrl() { return m_url; }
    /** The link for help about the page, else the page itself. */
    public String getHelpLink() { return m_helpLink != null ? m_helpLink : m_url; }
    public boolean isHidden() { return m_hidden; }
    public boolean ssoRequired() { return m_ssoRequired; }
    public Map<String, String> params() { return m_params; }
    /** The name of the menu icon the server gives for the link, or null. */
    public String iconName() { return m_iconName; }

    /** A link is usable when it has a web URL. */
    public boolean isValid() {
        Uri uri = m_url != null ? Uri.parse(m_url) : null;
        return uri != null && uri.getScheme() != null && uri.getHost() != null;
    }

    /** The scheme and host of the URL ("https://host/"), or null. */
    public String baseUrl() {
        if (!isValid()) {
            return null;
        }
        Uri uri = Uri.parse(m_url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
    }

    @Override
    public String toString() {
        return "LinkEntry[" + m_id + " " + m_url + "]";
    }
}
