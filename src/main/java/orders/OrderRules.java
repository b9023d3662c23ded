package orders;

import account.Account;
import account.AllocationDataHolder;

import control.PriceRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The order part of the rules for a contract ("orderRules" of the rules answer): the account the
 * order goes to, its default preset, what the ticket shows (the field types, help and message
 * texts), whether the order needs a preview, allocation, a forced time in force, the allowed price
 * range, and whether it goes to the broker (brokerage) or overnight. The same form, built by
 * create, is the preset a secondary rules request sends for the attached orders.
 */
public class OrderRules {
    /**
     * The copy text of one side of an event contract's book: the contract, the order's price and
     * size, and in brackets the price of the other side's order it pairs with.
     */
    public static String buildOrderText(String contractLabel, String price, String size, String pairedPrice) {
        StringBuilder text = new StringBuilder();
        if (contractLabel != null && !contractLabel.isEmpty()) {
            text.append(contractLabel).append(' ');
        }
        text.append(price);
        if (size != null && !size.isEmpty()) {
            text.append(" x ").append(size);
        }
        if (pairedPrice != null && !pairedPrice.isEmpty()) {
            text.append(" (").append(pairedPrice).append(')');
        }
        return text.toString();
    }

    public final JSONObject json;

    public OrderRules(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /**
     * The preset of an order as a secondary rules request sends it: its side (close or not), size
     * in shares or cash, entry, order type, limit and stop prices, aux prices, time in force,
     * default routing and comments. Null arguments are left out.
     */
    public static OrderRules create(PriceRule priceRule, OrderRulesType type, boolean close, Object quantity,
                                    Object cashQuantity, Object entryPrice, String orderType, Object limitPrice,
                                    Object stopPrice, Object triggerPrice, Object auxPrice, Object extraAuxPrice,
                                    String tif, Boolean defaultRouting, String comments, Object trailingAmount,
                                    Object trailingPercent, Object offset) {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type != null ? type.name() : null);
            o.put("close", close);
            o.putOpt("quantity", quantity);
            o.putOpt("cashQuantity", cashQuantity);
            o.putOpt("entryPrice", entryPrice);
            o.putOpt("orderType", orderType);
            o.putOpt("limitPrice", limitPrice);
            o.putOpt("stopPrice", stopPrice);
            o.putOpt("triggerPrice", triggerPrice);
            o.putOpt("auxPrice", auxPrice);
            o.putOpt("extraAuxPrice", extraAuxPrice);
            o.putOpt("tif", tif);
            o.putOpt("defaultRouting", defaultRouting);
            o.putOpt("comments", comments);
            o.putOpt("trailingAmount", trailingAmount);
            o.putOpt("trailingPercent", trailingPercent);
            o.putOpt("offset", offset);
            if (priceRule != null) {
                o.put("priceRule", new JSONObject().put("type", priceRule.getRuleType()).put("value", priceRule.getValue()));
            }
        } catch (JSONException e) {
            Logger.err("OrderRules.create: " + e.getMessage());
        }
        return new OrderRules(o);
    }

    /** Copies the keys of src over dst (either may be null). */
    public static void merge(OrderRules dst, OrderRules src) {
        if (dst == null || src == null) {
            return;
        }
        for (Iterator it = src.json.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            try {
                dst.json.put(key, src.json.opt(key));
            } catch (JSONException e) {
                Logger.err("OrderRules.merge: " + e.getMessage());
            }
        }
    }

    /** The attached orders' rules replace only the default preset of the main order's rules. */
    public static void mergeAttached(OrderRulesType type, OrderRules dst, OrderRules src) {
        if (dst == null || src == null || !OrderRulesType.attached(type)) {
            return;
        }
        try {
            dst.json.putOpt("defaultPreset", src.json.opt("defaultPreset"));
        } catch (JSONException e) {
            Logger.err("OrderRules.mergeAttached: " + e.getMessage());
        }
    }

    /** A ticket opened with a limit price keeps it as the preset limit price. */
    public static void applyLimitPrice(OrderRules rules, Double price, OrderRulesResponse response) {
        if (rules == null || price == null) {
            return;
        }
        try {
            JSONObject preset = rules.json.optJSONObject("defaultPreset");
            if (preset == null) {
                preset = new JSONObject();
                rules.json.put("defaultPreset", preset);
            }
            preset.put("limitPrice", response != null ? response.roundPrice(price) : price);
        } catch (JSONException e) {
            Logger.err("OrderRules.applyLimitPrice: " + e.getMessage());
        }
    }

    public Account getAccount() {
        String code = json.optString("account", null);
        return code != null ? AllocationDataHolder.findAccount(code) : null;
    }

    /** The code of the account the order goes to, or null. */
    public String account() {
        return json.optString("account", null);
    }

    public OrderPreset getDefaultOrderPreset() {
        return OrderPreset.of(json, "defaultPreset");
    }

    public OrderPreset preset() {
        return getDefaultOrderPreset();
    }

    public boolean allocationSupported() {
        return json.optBoolean("allocation", false);
    }

    public Boolean getExtendedFlag() {
        return json.has("outsideRth") ? json.optBoolean("outsideRth") : null;
    }

    /** The ids of the field types (OrderEntryMode ids) the ticket shows for the order type. */
    public Set getFieldTypeIds() {
        JSONArray a = json.optJSONArray("fields");
        if (a == null) {
            return null;
        }
        Set ids = new LinkedHashSet();
        for (int i = 0; i < a.length(); i++) {
            ids.add(a.optInt(i));
        }
        return ids;
    }

    /** The presets the rules don't support for the contract ("unsupportedPresets"); null when the rules name none. */
    public List<String> unsupportedPresets() {
        JSONArray a = json.optJSONArray("unsupportedPresets");
        if (a == null) {
            return null;
        }
        List<String> presets = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            presets.add(a.optString(i));
        }
        return presets;
    }

    public String getForceSelectedTif() {
        return json.optString("forceTif", null);
    }

    public String getHelpText() {
        return json.optString("help", null);
    }

    public String getMessage() {
        return json.optString("message", null);
    }

    public String getAdText() {
        return json.optString("adText", null);
    }

    /** Whether the user may override the rules' value (price cap presets). */
    public Boolean getOverride() {
        return json.has("override") ? json.optBoolean("override") : null;
    }

    public String getValue() {
        return json.optString("value", null);
    }

    public boolean isAvailable() {
        return json.optBoolean("available", true);
    }

    public boolean isOvernightInfoAvailable() {
        return getAdText() != null;
    }

    public boolean isBrokerage() {
        return json.optBoolean("brokerage", false);
    }

    public boolean requiresPreview() {
        return json.optBoolean("previewRequired", false);
    }

    public Number minPrice() {
        return json.optDouble("minPrice", 0d);
    }

    public Number maxPrice() {
        return json.optDouble("maxPrice", Double.MAX_VALUE);
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
