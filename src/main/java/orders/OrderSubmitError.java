package orders;

import org.json.JSONObject;

/**
 * The details of a refused order that let the app ask the server's message service for an
 * explanation: the service to ask, its parameters, and the order it is about.
 */
public class OrderSubmitError {
    public final String serviceId;
    public final JSONObject serviceParams;
    public final String orderId;

    public OrderSubmitError(String serviceId, JSONObject serviceParams, String orderId) {
        this.serviceId = serviceId;
        this.serviceParams = serviceParams;
        this.orderId = orderId;
    }

    /** {"service":..,"params":{..},"orderId":..}; null for null. */
    public static OrderSubmitError fromJson(JSONObject json) {
        return json == null ? null
                : new OrderSubmitError(json.optString("service", null), json.optJSONObject("params"), json.optString("orderId", null));
    }

    public String serviceId() {
        return serviceId;
    }

    public JSONObject serviceParams() {
        return serviceParams;
    }

    public String orderId() {
        return orderId;
    }
}
