package melneno;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page to load in a web app's web view: its URL (and the id of the request that asked for it), or a JSON message
 * for the page, filled by fillPayload.
 */
public class WebDrivenRequest {
    private String m_url;
    private final Integer m_requestId;
    private boolean m_forceReload;

    public WebDrivenRequest() {
        this(null, null);
    }

    public WebDrivenRequest(String url) {
        this(url, null);
    }

    public WebDrivenRequest(String url, Integer requestId) {
        m_url = url;
        m_requestId = requestId;
    }

    public String getUrl() {
        return m_url;
    }

    public void setUrl(String url) {
        m_url = url;
    }

    public Integer getRequestId() {
        return m_requestId;
    }

    /** Load the page even when the web view shows it already. */
    public boolean isForceReload() {
        return m_forceReload;
    }

    public void setForceReload(boolean forceReload) {
        m_forceReload = forceReload;
    }

    /** Adds what the page is to be told. */
    public void fillPayload(JSONObject payload) throws JSONException {
    }

    public JSONObject toJson() throws JSONException {
        JSONObject payload = new JSONObject();
        fillPayload(payload);
        return payload;
    }

    @Override
    public String toString() {
        return "WebDrivenRequest[" + m_url + "]";
    }
}
