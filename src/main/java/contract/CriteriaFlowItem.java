package contract;

import details.ContractDetailsRows;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows a computation answered (the P&L computation's scenarios): from the answer's JSON, a list
 * of {"title", "detail", "second", "header", "highlighted"} objects, shown as contract details rows.
 */
public class CriteriaFlowItem {
    private final List<ContractDetailsRows.Item> m_items;

    public CriteriaFlowItem(List<ContractDetailsRows.Item> items) {
        m_items = items;
    }

    /** The rows of the answer's JSON (none for no JSON). */
    public static CriteriaFlowItem fromJson(String json) throws JSONException {
        List<ContractDetailsRows.Item> items = new ArrayList<>();
        JSONArray rows = json == null || json.isEmpty() ? new JSONArray() : new JSONArray(json);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            items.add(new ContractDetailsRows.Item(row.optString("title", null), row.optString("detail", null),
                    row.optString("second", null), row.optBoolean("header"), row.optBoolean("highlighted")));
        }
        return new CriteriaFlowItem(items);
    }

    public List<ContractDetailsRows.Item> getItems() {
        return m_items;
    }
}
