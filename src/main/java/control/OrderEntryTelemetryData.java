package control;

import org.json.JSONException;
import org.json.JSONObject;

import app.contract.SecurityType;

/**
 * One order ticket telemetry event with what the ticket held: the contract, side, order type,
 * quantity, price, time in force, outside-RTH flag, and where the ticket was opened from.
 */
public class OrderEntryTelemetryData {
    private OrderEntryTelemetryEvent m_event;
    private SecurityType m_securityType;
    private String m_side;
    private String m_orderType;
    private Double m_quantity;
    private Double m_price;
    private String m_timeInForce;
    private Boolean m_outsideRth;
    private String m_origin;
    private String m_code;
    private String m_contractId;
    private String m_sessionId;
    private String m_entryPoint;

    public OrderEntryTelemetryEvent getEvent() { return m_event; }
    public void setEvent(OrderEntryTelemetryEvent event) { m_event = event; }
    public SecurityType getSecurityType() { return m_securityType; }
    public void setSecurityType(SecurityType securityType) { m_securityType = securityType; }
    public String getSide() { return m_side; }
    public void setSide(String side) { m_side = side; }
    public String getOrderType() { return m_orderType; }
    public void setOrderType(String orderType) { m_orderType = orderType; }
    public Double getQuantity() { return m_quantity; }
    public void setQuantity(Double quantity) { m_quantity = quantity; }
    public Double getPrice() { return m_price; }
    public void setPrice(Double price) { m_price = price; }
    public String getTimeInForce() { return m_timeInForce; }
    public void setTimeInForce(String timeInForce) { m_timeInForce = timeInForce; }
    public Boolean getOutsideRth() { return m_outsideRth; }
    public void setOutsideRth(Boolean outsideRth) { m_outsideRth = outsideRth; }
    public String getOrigin() { return m_origin; }
    public void setOrigin(String origin) { m_origin = origin; }
    public String getCode() { return m_code; }
    public void setCode(String code) { m_code = code; }
    public String getContractId() { return m_contractId; }
    public void setContractId(String contractId) { m_contractId = contractId; }
    public String getSessionId() { return m_sessionId; }
    public void setSessionId(String sessionId) { m_sessionId = sessionId; }
    public String getEntryPoint() { return m_entryPoint; }
    public void setEntryPoint(String entryPoint) { m_entryPoint = entryPoint; }

    /** The event as the analytics receive it; unset values are left out. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("event", m_event != null ? m_event.name() : null);
            json.putOpt("secType", m_securityType != null ? m_securityType.toString() : null);
            json.putOpt("side", m_side);
            json.putOpt("orderType", m_orderType);
            json.putOpt("quantity", m_quantity);
            json.putOpt("price", m_price);
            json.putOpt("tif", m_timeInForce);
            json.putOpt("outsideRth", m_outsideRth);
            json.putOpt("origin", m_origin);
            json.putOpt("code", m_code);
            json.putOpt("conid", m_contractId);
            json.putOpt("sessionId", m_sessionId);
            json.putOpt("entryPoint", m_entryPoint);
        } catch (JSONException e) {
            // putOpt throws only for non-finite numbers: the value is left out
        }
        return json;
    }
}
