package orders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer to a placed order: the order's local id, its permanent id and ticket id (and
 * its parent's ticket id), one item per order for a group of orders (a main order with attached
 * ones), and the warnings the user must confirm before the order goes on (by key; then the order
 * is not placed yet).
 */
public class OrderSubmitResult {
    /** A warning to confirm; with a service, the text comes with parameters from that service. */
    public static class Warning {
        public final String text;
        public final String serviceId;
        public final JSONObject serviceParams;

        public Warning(String text, String serviceId, JSONObject serviceParams) {
            this.text = text;
            this.serviceId = serviceId;
            this.serviceParams = serviceParams;
        }

        public String text() {
            return text;
        }

        public boolean needsParams() {
            return serviceId != null;
        }

        public String serviceId() {
            return serviceId;
        }

        public JSONObject serviceParams() {
            return serviceParams;
        }
    }

    /** The ids one order of the group got. */
    public static class OrderResultItem {
        public final Long permId;
        public final Long ticketId;
        public final String parentTicketId;
        public final String subscriptionId;

        public OrderResultItem(JSONObject json) {
            permId = id(json, "permId");
            ticketId = id(json, "ticketId");
            parentTicketId = json.optString("parentTicketId", null);
            subscriptionId = json.optString("subscriptionId", null);
        }

        public Long getPermId() {
            return permId;
        }

        public Long getTicketId() {
            return ticketId;
        }

        public String getParentTicketId() {
            return parentTicketId;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }
    }

    public final String localId;
    public final OrderResultItem main;
    public final List<OrderResultItem> items = new ArrayList<>();
    public final Map<String, Warning> warnings;

    /** Reads {"localId":..,"permId":..,"ticketId":..,"parentTicketId":..,"items":[..],"warnings":{key:{"text":..,"service":..,"params":..}}}. */
    public OrderSubmitResult(JSONObject json) {
        JSONObject j = json != null ? json : new JSONObject();
        localId = j.optString("localId", null);
        main = new OrderResultItem(j);
        JSONArray a = j.optJSONArray("items");
        for (int i = 0; a != null && i < a.length(); i++) {
            items.add(new OrderResultItem(a.optJSONObject(i)));
        }
        JSONObject w = j.optJSONObject("warnings");
        if (w == null) {
            warnings = null;
        } else {
            warnings = new LinkedHashMap<>();
            for (Iterator keys = w.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                JSONObject o = w.optJSONObject(key);
                warnings.put(key, o != null ? new Warning(o.optString("text"), o.optString("service", null), o.optJSONObject("params"))
                        : new Warning(w.optString(key), null, null));
            }
        }
    }

    static Long id(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optLong(key) : null;
    }

    public String getLocalId() {
        return localId;
    }

    public Long getPermId() {
        return main.permId;
    }

    public Long getTicketId() {
        return main.ticketId;
    }

    public String getParentTicketId() {
        return main.parentTicketId;
    }

    public Collection<OrderResultItem> getItems() {
        return items;
    }

    /** The warnings to confirm, or null when the order was placed. */
    public Map<String, Warning> getWarnings() {
        return warnings;
    }
}
