package performance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import userdata.TriggerCallback;

/**
 * Receives the answer of a performance chart request (PerformanceRequest): the chart's values, oldest first
 * ({"values": [..]}, with the price it starts from as "fromEqPrice"), or the error text ({"error": ".."}).
 */
public abstract class ChooserHolder implements TriggerCallback {

    public abstract void onError(String errorText);

    public abstract void onChartData(List values, String fromEqPrice);

    @Override
    public void onData(JSONObject data) {
        String error = data.optString("error", null);
        JSONArray values = data.optJSONArray("values");
        if (error != null || values == null) {
            onError(error != null ? error : "no chart data");
            return;
        }
        List<Double> points = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) {
            points.add(values.optDouble(i));
        }
        onChartData(points, data.optString("fromEqPrice", null));
    }

    @Override
    public void onFail(String error) {
        onError(error);
    }
}
