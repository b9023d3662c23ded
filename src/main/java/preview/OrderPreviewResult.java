package preview;

import fix.message.FixMessage;

import org.json.JSONObject;

/**
 * A what-if request for an order ("P": the fields of the OrderRequest, and EU_COST_REPORT when the
 * cost report is wanted): the server checks the order and answers with its impact (ImpactResponse)
 * in JSON_PAYLOAD, without placing it.
 */
public class OrderPreviewResult extends FixMessage {
    public static final String TYPE = "P";

    public OrderPreviewResult() {
        super(TYPE);
        addNewId();
    }

    /**
     * What an order would do: its commission and the account's margin and equity with it
     * ({"commission":..,"amount":..,"initMargin":..,"maintMargin":..,"equityWithLoan":..,
     * "currency":..,"warning":..,"euCostReport":{..}}). An empty impact (no answer yet, or the
     * preview was cleared) is not valid.
     */
    public static class ImpactResponse {
        public final JSONObject json;

        public ImpactResponse() {
            this(null);
        }

        public ImpactResponse(JSONObject json) {
            this.json = json;
        }

        /** Whether the impact has anything to show beyond its validity. */
        public static boolean hasDetails(ImpactResponse response) {
            return response != null && response.isValid() && response.json.length() > 0;
        }

        public boolean isValid() {
            return json != null && !json.has("error");
        }

        public JSONObject getJson() {
            return json;
        }

        public boolean hasEuCostReport() {
            return json != null && json.optJSONObject("euCostReport") != null;
        }

        public JSONObject euCostReport() {
            return json != null ? json.optJSONObject("euCostReport") : null;
        }

        private String text(String key) {
            return json != null && json.has(key) && !json.isNull(key) ? json.optString(key) : null;
        }

        public String commission() {
            return text("commission");
        }

        public String amount() {
            return text("amount");
        }

        public String initMargin() {
            return text("initMargin");
        }

        public String maintMargin() {
            return text("maintMargin");
        }

        public String equityWithLoan() {
            return text("equityWithLoan");
        }

        public String currency() {
            return text("currency");
        }

        public String warning() {
            return text("warning");
        }

        public String error() {
            return text("error");
        }

        @Override
        public String toString() {
            return String.valueOf(json);
        }
    }
}
