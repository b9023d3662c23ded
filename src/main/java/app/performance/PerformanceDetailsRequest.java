package app.performance;

import melneno.WebDrivenRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the performance details page is told once it is loaded: the contract (conid@exchange) and
 * the period index, {"PRF":{"CONIDEX":conidEx,"IDX":index}}.
 */
public class PerformanceDetailsRequest extends WebDrivenRequest {
    private final String m_conidEx;
    private final int m_index;

    public PerformanceDetailsRequest(String conidEx, int index) {
        m_conidEx = conidEx;
        m_index = index;
    }

    @Override
    public void fillPayload(JSONObject payload) throws JSONException {
        super.fillPayload(payload);
        payload.put("PRF", new JSONObject().put("CONIDEX", m_conidEx).put("IDX", m_index));
    }
}
