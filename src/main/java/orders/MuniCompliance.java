/*
 * Parses a JSON payload into compliance text, a prompt, an error and a list of comparable
 * contracts. Each comparable carries its own quote values and a map of market data fields keyed by
 * numeric field id. parse returns null for an empty payload, while the constructor logs a warning
 * and leaves every field null. A parse failure is logged: comparables already read are kept, and
 * the fields not yet reached stay null.
 */
package orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.StringUtils;

import control.ControlRegistry;

import fields.FieldDefs;

import utils.Logger;

public class MuniCompliance {
    public String compliance;
    public String prompt;
    public String error;
    /**
     * Filled once by the constructor in payload order. It stays empty when the payload has no
     * "comparables" array.
     */
    public final List comparables = new ArrayList();

    /** The compliance error that the ticket shows before the order may go out; null when there is none. */
    public String getMessage() {
        return error;
    }

    public class MuniComparable {
        public final String conid;
        public final String last;
        public final String lastTradeDate;
        public final String lastYield;
        public final String price;
        public final String size;
        public final String yieldValue;

        /**
         * Keys are the Integer "fix" ids from each md_fields item and values are their text. A
         * later item with the same id replaces an earlier one. getMdField looks values up by
         * ColumnKey.tag.
         */
        public final HashMap mdFields = new HashMap();

        public MuniComparable(JSONObject comparableJson) throws JSONException {
            // optString gives "" for any absent key, so these fields are never null.
            conid = comparableJson.optString("conidEx");
            last = comparableJson.optString("last");
            lastTradeDate = comparableJson.optString("last_trade_date");
            lastYield = comparableJson.optString("last_yield");
            price = comparableJson.optString("price");
            size = comparableJson.optString("size");
            yieldValue = comparableJson.optString("yield");

            if (comparableJson.has("md_fields")) {
                JSONArray jsonArray = comparableJson.getJSONArray("md_fields");
                for (int i=0; i<jsonArray.length();i++) {
                    JSONObject mdFieldJson = jsonArray.getJSONObject(i);
                    // optInt yields 0 when "fix" is absent or not numeric, so all such items share
                    // key 0.
                    int fixMdFieldId = mdFieldJson.optInt("fix");
                    String value = mdFieldJson.optString("value");
                    mdFields.put(fixMdFieldId, value);
                }
            }
        }

        public String getConid() {
            return conid;
        }

        public String getLast() {
            return last;
        }

        public String getLastTradeDate() {
            return lastTradeDate;
        }

        public String getLastYield() {
            return lastYield;
        }

        public String getMdField(FieldDefs.ColumnKey ck) {
            // Gives null for a null key, and for an id the payload did not list.
            return ck == null ? null : (String)mdFields.get(ck.tag);
        }

        public String getPrice() {
            return price;
        }

        public String getSize() {
            return size;
        }

        public String getYield() {
            return yieldValue;
        }
    }

    public MuniCompliance(String payload) {
        if (StringUtils.isNotEmpty(payload)) {
            try {
                JSONObject json = new JSONObject(payload);
                // The raw JSON is logged only for interactive logins.
                if (ControlRegistry.isInteractiveLogin()) {
                    Logger.debug("MuniCompliance<> json=" + json);
                }
                if (json.has("comparables")) {
                    JSONArray comparablesArray =  json.getJSONArray("comparables");
                    for (int i=0; i<comparablesArray.length();i++) {
                        JSONObject comparableJson = comparablesArray.getJSONObject(i);
                        comparables.add(new MuniComparable(comparableJson));
                    }
                }
                // Read after the comparables, so an exception inside that loop leaves these three
                // null rather than "".
                compliance = json.optString("compliance");
                prompt = json.optString("prompt");
                error = json.optString("error");
            } catch (JSONException e) {
                Logger.warning("Could not parse json payload (7178) from OrderRulesResponse message.");
            }

        } else {
            Logger.warning("JSON payload (7178) in OrderRulesResponse message is null. Cannot create Muni Compliance.");
        }
    }

    public static MuniCompliance parse(String jsonPayload) {
        // Null or empty input gives null instead of an object with null fields.
        return StringUtils.isEmpty(jsonPayload) ? null : new MuniCompliance(jsonPayload);
    }

    public List getComparables() {
        return comparables;
    }

    public String getCompliance() {
        return compliance;
    }

    public String getError() {
        return error;
    }

    public String getPrompt() {
        return prompt;
    }

}
