package scanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One answer of a scan: the rows in rank order, the market-data columns they stream and how many
 * matched in all. The server sends it as a JSON payload:
 * {"total": n, "columns": [column id ...], "rows": [{"serverId", "conidEx", "symbol"} ...]}.
 */
public class ScannerData {
    /** A row of a scan: the contract and, by column id, the market data streamed for it. */
    public static class Row {
        public final String serverId;
        public final String conidEx;
        public final String symbol;
        public final java.util.Map<Integer, String> values = new java.util.concurrent.ConcurrentHashMap<>();

        public Row(String serverId, String conidEx, String symbol) {
            this.serverId = serverId;
            this.conidEx = conidEx;
            this.symbol = symbol;
        }

        @Override
        public String toString() {
            return symbol + "(" + conidEx + ")" + values;
        }
    }

    public final List<Row> rows;
    public final List<Integer> columns;
    public final int total;

    public ScannerData(List<Row> rows, List<Integer> columns, int total) {
        this.rows = Collections.unmodifiableList(rows);
        this.columns = Collections.unmodifiableList(columns);
        this.total = total;
    }

    public static ScannerData fromJson(JSONObject json) {
        List<Row> rows = new ArrayList<>();
        JSONArray rowsJson = json.optJSONArray("rows");
        for (int i = 0; rowsJson != null && i < rowsJson.length(); i++) {
            JSONObject r = rowsJson.optJSONObject(i);
            if (r != null) {
                rows.add(new Row(r.optString("serverId"), r.optString("conidEx"), r.optString("symbol")));
            }
        }
        List<Integer> columns = new ArrayList<>();
        JSONArray columnsJson = json.optJSONArray("columns");
        for (int i = 0; columnsJson != null && i < columnsJson.length(); i++) {
            columns.add(columnsJson.optInt(i));
        }
        return new ScannerData(rows, columns, json.optInt("total", rows.size()));
    }
}
