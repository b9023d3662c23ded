package orders;

import atws.shared.control.AEventSide;

import control.EventContractData;

import org.json.JSONObject;

/**
 * The order parameters the server computes for an account ("AP" answer): the order value text, the
 * event side it is for, the order type text, and the quantity, suffix and detail texts of the
 * quantity line. An empty value (all null) stands for "not known yet".
 */
public class OrderParamValue {
    public String accountCode;
    public String value;
    public AEventSide side;
    public String text;
    public String quantityText;
    public String suffixText;
    public String detailText;

    public OrderParamValue() {
    }

    /** Reads the fields of an "AP" answer's JSON payload; absent keys stay null. */
    public OrderParamValue(JSONObject json) {
        if (json != null) {
            accountCode = opt(json, "account");
            value = opt(json, "value");
            side = AEventSide.side(EventContractData.Side.fromKey(opt(json, "side")));
            text = opt(json, "text");
            quantityText = opt(json, "quantity");
            suffixText = opt(json, "suffix");
            detailText = opt(json, "detail");
        }
    }

    private static String opt(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getValue() {
        return value;
    }

    public AEventSide getSide() {
        return side;
    }

    public String getText() {
        return text;
    }

    public String getQuantityText() {
        return quantityText;
    }

    public String getSuffixText() {
        return suffixText;
    }

    public String getDetailText() {
        return detailText;
    }

    public void reset() {
        update(new OrderParamValue());
    }

    public void update(OrderParamValue other) {
        accountCode = other.accountCode;
        value = other.value;
        side = other.side;
        text = other.text;
        quantityText = other.quantityText;
        suffixText = other.suffixText;
        detailText = other.detailText;
    }
}
