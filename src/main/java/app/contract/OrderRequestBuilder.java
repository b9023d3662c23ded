package app.contract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The refinements of a contract request on the contract selection screen (security type, exchange, month,
 * right, strike, dividend protection, trading class, multiplier, issuer and bond filters), as the request's
 * JSON parameters; a refinement left null is not sent.
 */
public class OrderRequestBuilder {
    private final JSONObject m_params = new JSONObject();

    private OrderRequestBuilder put(String name, Object value) {
        try {
            m_params.putOpt(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public OrderRequestBuilder secType(SecurityType secType) {
        return put("secType", secType != null ? secType.getKey() : null);
    }

    public OrderRequestBuilder exchange(String exchange) {
        return put("exchange", exchange);
    }

    public OrderRequestBuilder contractMonth(String month) {
        return put("month", month);
    }

    public OrderRequestBuilder right(String right) {
        return put("right", right);
    }

    public OrderRequestBuilder strike(String strike) {
        return put("strike", strike);
    }

    public OrderRequestBuilder divProtect(String divProtect) {
        return put("divProtect", divProtect);
    }

    public OrderRequestBuilder tradingClass(String tradingClass) {
        return put("tradingClass", tradingClass);
    }

    public OrderRequestBuilder multiplier(String multiplier) {
        return put("multiplier", multiplier);
    }

    public OrderRequestBuilder issuer(String issuer) {
        return put("issuer", issuer);
    }

    public OrderRequestBuilder filters(JSONObject filters) {
        return put("filters", filters);
    }

    /** The parameters set so far. */
    public JSONObject build() {
        return m_params;
    }
}
