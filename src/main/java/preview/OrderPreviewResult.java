package preview;

import fix.message.FixMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import orders.OrderSubmitError;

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

    /** The details a preview may carry: the order's description and its clarification (HTML). */
    public static class PreviewDetails {
        public final JSONObject json;

        public PreviewDetails(JSONObject json) {
            this.json = json;
        }

        public String description() {
            return json.optString("description", null);
        }

        public String clarificationText() {
            return json.optString("clarificationText", null);
        }

        /** The detail rows the preview lists in place of its amounts: each a label and its value. */
        public List<String[]> rows() {
            List<String[]> out = new ArrayList<>();
            JSONArray a = json.optJSONArray("rows");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject row = a.optJSONObject(i);
                if (row != null) {
                    out.add(new String[] {row.optString("label"), row.optString("value")});
                }
            }
            return out;
        }
    }

    /** A line of the impact: an icon and a text (HTML). */
    public static class PrimaryLine {
        public final String iconPath;
        public final String htmlText;

        public PrimaryLine(JSONObject json) {
            iconPath = json.optString("icon", null);
            htmlText = json.optString("html", null);
        }

        public static boolean isAbsent(PrimaryLine line) {
            return line == null || line.htmlText == null || line.htmlText.isEmpty();
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getHtmlText() {
            return htmlText;
        }
    }

    /** A line of the impact with a label and its text (HTML). */
    public static class SecondaryLine {
        public final String text;
        public final String htmlText;

        public SecondaryLine(JSONObject json) {
            text = json.optString("text", null);
            htmlText = json.optString("html", null);
        }

        public static boolean isAbsent(SecondaryLine line) {
            return line == null || ((line.text == null || line.text.isEmpty()) && (line.htmlText == null || line.htmlText.isEmpty()));
        }

        public String getText() {
            return text;
        }

        public String getHtmlText() {
            return htmlText;
        }
    }

    /**
     * What an order would do, as the server computes it (JSON): the lines the ticket shows
     * ("upper" and "lower", each with "primary" and "secondary" lines: amount, commission,
     * margin), messages and warnings (texts) with what explains them ("cqe"), comments, an error,
     * and the EU cost report. An impact without JSON (no answer yet, or the preview was cleared)
     * is not valid.
     */
    public static class ImpactResponse {
        public JSONObject json;

        public ImpactResponse() {
            this(null);
        }

        public ImpactResponse(JSONObject json) {
            this.json = json;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }

        public JSONObject getData() {
            return json;
        }

        public boolean hasData() {
            return json != null;
        }

        /** No answer yet: the preview was asked for and is still loading. */
        public boolean isLoading() {
            return json == null;
        }

        public boolean isSuccessful() {
            return isValid();
        }

        private List<String> texts(String key) {
            List<String> out = new ArrayList<>();
            JSONArray a = json != null ? json.optJSONArray(key) : null;
            for (int i = 0; a != null && i < a.length(); i++) {
                out.add(a.optString(i));
            }
            return out;
        }

        /** Messages to show the user about the order (texts). */
        public List getMessages() {
            return texts("messages");
        }

        /** Warnings the order would raise (texts); a preview with warnings is not applied. */
        public List getWarnings() {
            return texts("warnings");
        }

        /** What lets the app ask for an explanation of the messages or warnings. */
        public OrderSubmitError getErrorPayload() {
            return json != null ? OrderSubmitError.fromJson(json.optJSONObject("cqe")) : null;
        }

        public OrderSubmitError getPreviewId() {
            return getErrorPayload();
        }

        /** Seconds to wait for the cost report to be saved. */
        /** The seconds the preview's cost report may take to save (null when the preview names none). */
        public Integer getTimeout() {
            return json != null && json.has("timeout") ? json.optInt("timeout") : null;
        }

        private JSONObject section(String key) {
            JSONObject o = json != null ? json.optJSONObject(key) : null;
            return o != null ? o : new JSONObject();
        }

        private List<PrimaryLine> primary(String key) {
            List<PrimaryLine> out = new ArrayList<>();
            JSONArray a = section(key).optJSONArray("primary");
            for (int i = 0; a != null && i < a.length(); i++) {
                out.add(new PrimaryLine(a.optJSONObject(i)));
            }
            return out;
        }

        private List<SecondaryLine> secondary(String key) {
            List<SecondaryLine> out = new ArrayList<>();
            JSONArray a = section(key).optJSONArray("secondary");
            for (int i = 0; a != null && i < a.length(); i++) {
                out.add(new SecondaryLine(a.optJSONObject(i)));
            }
            return out;
        }

        public List<PrimaryLine> getUpperPrimaryItems() {
            return primary("upper");
        }

        public List<SecondaryLine> getUpperSecondaryItems() {
            return secondary("upper");
        }

        public List<PrimaryLine> getLowerPrimaryItems() {
            return primary("lower");
        }

        public List<SecondaryLine> getLowerSecondaryItems() {
            return secondary("lower");
        }

        /** Whether the impact has anything to show beyond its validity. */
        public static boolean hasDetails(ImpactResponse response) {
            return response != null && response.isValid() && response.json.length() > 0;
        }

        public boolean isValid() {
            return json != null && !json.has("error");
        }

        /** The preview's EU cost report (saved before the order goes out), or null without one. */
        public JSONObject getJson() {
            return json != null ? json.optJSONObject("euCostReport") : null;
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

        public List comments() {
            return texts("comments");
        }

        public String error() {
            return text("error");
        }

        /** The errors the preview ends with: its error, or none. */
        public List<String> errors() {
            List<String> out = new ArrayList<>();
            if (error() != null) {
                out.add(error());
            }
            return out;
        }

        /** The account's equity with loan, initial and maintenance margin: current, change, after the order. */
        public List<String> equityWithLoan() {
            return texts("equityWithLoan");
        }

        public List<String> initialMargin() {
            return texts("initialMargin");
        }

        public List<String> maintenanceMargin() {
            return texts("maintenanceMargin");
        }

        /** The order as the server describes it, or null. */
        public String orderDescription() {
            return text("orderDescription");
        }

        /** The amount, the commission and the total (texts), or none when the preview lacks one of them. */
        public List<String> amounts() {
            List<String> out = new ArrayList<>();
            for (String key : new String[] {"amount", "commission", "total"}) {
                if (text(key) == null) {
                    return new ArrayList<>();
                }
                out.add(text(key));
            }
            return out;
        }

        /** The contract's clarification the order needs (HTML), or null. */
        public String contractClarification() {
            return text("contractClarification");
        }

        /** The order falls in the account's non-taxable part. */
        public boolean isNonTaxable() {
            return json != null && json.optBoolean("nonTaxable");
        }

        /** The preview's own details (its description and clarification), or null without them. */
        public PreviewDetails previewDetails() {
            JSONObject o = json != null ? json.optJSONObject("previewDetails") : null;
            return o != null ? new PreviewDetails(o) : null;
        }

        @Override
        public String toString() {
            return String.valueOf(json);
        }
    }
}
