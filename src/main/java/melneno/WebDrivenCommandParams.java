package melneno;

import common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's start data with the page protocol's version and the account it is for (none: the
 * session's); subclasses add their own fields in fillJson.
 */
public class WebDrivenCommandParams extends WebDrivenData {
    private final String m_version;
    private final String m_accountId;

    public WebDrivenCommandParams(String version, String accountId) {
        m_version = version;
        m_accountId = accountId;
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("V", m_version);
        if (StringUtils.isNotEmpty(m_accountId)) {
            json.put("acct", m_accountId);
        }
        return json;
    }
}
