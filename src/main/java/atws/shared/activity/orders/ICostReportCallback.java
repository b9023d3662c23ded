package atws.shared.activity.orders;

import org.json.JSONObject;

/**
 * Receives a cost report request's outcome (OrderUtils.requestCostReport): the report's rows, the
 * rows encoded for the report service and the service's address; or why there is none.
 */
public interface ICostReportCallback {
    /** What is asked of the report service: a report to show, or the order's report to save. */
    enum CostReportType {
        GET, SAVE
    }

    void onResult(JSONObject input, String encodedReport, String url);

    void onError(String error);
}
