package control;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Analytics;
import utils.Logger;

/**
 * Reports a numbered usage metric of an account (the friend referral's first opening reports one): the metric id, the
 * account and the device section, sent through the app's analytics on the telemetry worker.
 */
public class TelemetryClient {

    public void reportMetric(final String metricId, final String accountId) {
        TelemetryUtils.execute(() -> {
            try {
                JSONObject json = new JSONObject().put("metric", metricId).put("account", accountId);
                TelemetryUtils.putDeviceInfo(json, false);
                Analytics.getInstance().sendEvent(json, "metric");
            } catch (JSONException e) {
                Logger.logError("TelemetryClient.reportMetric " + metricId + " failed: " + e);
            }
        });
    }
}
