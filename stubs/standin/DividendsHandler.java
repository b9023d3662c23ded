/*
 * Stand-in for the broker's server (not the real one): a contract's corporate actions ("IN": ID,
 * CONID_EX; see info.InfoMessage), from its data file (stubs/data/dividends.txt). A contract of the
 * file pays its cash amount each quarter: the ex-dates are its first ex-date stepped by three months,
 * each paid two weeks later. The answer echoes ID with JSON_PAYLOAD {"items": [{"type": "cash",
 * "exDate", "payDate", "amount", "currency"}]}: the ex-dates of the last year and the next one
 * announced, latest first. Another contract has none (an empty list).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DividendsHandler implements MessageHandler {
    public static final String TYPE = "IN";

    /** Each contract's line: {amount, first ex-date}. */
    public final Map<String, String[]> dividends = new HashMap<>();

    public DividendsHandler(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] cols = line.split("\\|", -1);
                dividends.put(cols[0], new String[]{cols[1], cols[2]});
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "dividends.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String conidEx = FieldDefs.CONID_EX.get(message);
        Market.Contract contract = conidEx != null ? session.server.market.contract(conidEx) : null;
        try {
            JSONArray items = new JSONArray();
            String[] line = contract != null ? dividends.get(contract.conidEx) : null;
            if (line != null) {
                LocalDate today = LocalDate.now(ZoneOffset.UTC);
                LocalDate exDate = LocalDate.parse(line[1], DateTimeFormatter.BASIC_ISO_DATE);
                while (!exDate.isAfter(today)) {
                    exDate = exDate.plusMonths(3);
                }
                for (; !exDate.isBefore(today.minusYears(1)); exDate = exDate.minusMonths(3)) {
                    items.put(new JSONObject().put("type", "cash").put("exDate", exDate.format(DateTimeFormatter.BASIC_ISO_DATE))
                            .put("payDate", exDate.plusWeeks(2).format(DateTimeFormatter.BASIC_ISO_DATE))
                            .put("amount", line[0]).put("currency", contract.currency));
                }
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("items", items).toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }
}
