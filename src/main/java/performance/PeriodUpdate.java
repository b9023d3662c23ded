package performance;

import melneno.WebAppRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another period for the performance page that shows (1 the shortest): sent on the page's channel.
 */
public class PeriodUpdate implements WebAppRequest {
    private final int m_period;

    private PeriodUpdate(int period) {
        m_period = period;
    }

    public static PeriodUpdate create(int period) {
        return new PeriodUpdate(period);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("period", m_period);
    }
}
