package atws.impact.search;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The instruments a search found: {"results": [{"conid", "symbol", "description"} ...]}, in the server's order. */
public final class SearchResults {

    private SearchResults() {
    }

    /** One instrument found: its contract id (with exchange, when given), symbol and description. */
    public static final class SearchResult {
        public final String conid;
        public final String symbol;
        public final String description;

        public SearchResult(String conid, String symbol, String description) {
            this.conid = conid;
            this.symbol = symbol;
            this.description = description;
        }

        public String getConid() {
            return conid;
        }

        @Override
        public String toString() {
            return "SearchResult[" + conid + " " + symbol + "]";
        }
    }

    /** The results of an answer; those without a contract id are left out. */
    public static ArrayList<SearchResult> parse(JSONObject json) {
        ArrayList<SearchResult> results = new ArrayList<>();
        JSONArray array = json != null ? json.optJSONArray("results") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            String conid = item != null ? item.optString("conid", null) : null;
            if (conid != null && !conid.isEmpty()) {
                results.add(new SearchResult(conid, item.optString("symbol", null), item.optString("description", null)));
            }
        }
        return results;
    }
}
