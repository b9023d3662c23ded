package orders;

import org.json.JSONObject;

/**
 * Prices the rules preset for an order: its limit and stop price, and for a main order the presets
 * of its attached profit taker and stop loss ({"limitPrice":..,"stopPrice":..,"profitTaker":{..},
 * "stopLoss":{..}}). Absent prices are null.
 */
public class OrderPreset {
    public final JSONObject json;

    public OrderPreset(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    static OrderPreset of(JSONObject parent, String key) {
        JSONObject o = parent != null ? parent.optJSONObject(key) : null;
        return o != null ? new OrderPreset(o) : null;
    }

    static Double price(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optDouble(key) : null;
    }

    public Double getLimitPrice() {
        return price(json, "limitPrice");
    }

    public Double limitPrice() {
        return getLimitPrice();
    }

    public Double getStopPrice() {
        return price(json, "stopPrice");
    }

    public Double stopPrice() {
        return getStopPrice();
    }

    public OrderPreset getProfitTaker() {
        return of(json, "profitTaker");
    }

    public OrderPreset profitTakerPreset() {
        return getProfitTaker();
    }

    public OrderPreset getStopLoss() {
        return of(json, "stopLoss");
    }

    public OrderPreset stopLossPreset() {
        return getStopLoss();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
