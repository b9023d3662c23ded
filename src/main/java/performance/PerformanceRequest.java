package performance;

import melneno.WebAppRequest;

import org.json.JSONException;
import org.json.JSONObject;

import userdata.UserDataMessage;

/**
 * The performance of a contract over a period (1 the shortest): a user data request
 * ("performance") and the data request of the performance page, which names the contract
 * (conid@exchange) and the period.
 */
public class PerformanceRequest extends UserDataMessage implements WebAppRequest {
    public static final String WHAT = "performance";

    private final String m_conidEx;
    private final int m_period;

    public PerformanceRequest(String conidEx, int period) {
        super(WHAT, params(conidEx, period).toString());
        m_conidEx = conidEx;
        m_period = period;
    }

    public static PerformanceRequest create(String conidEx, int period) {
        return new PerformanceRequest(conidEx, period);
    }

    @Override
    public JSONObject toJson() {
        return params(m_conidEx, m_period);
    }

    private static JSONObject params(String conidEx, int period) {
        try {
            return new JSONObject().put("conidEx", conidEx).put("period", period);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
