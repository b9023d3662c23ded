/*
 * Stand-in for the broker's server (not the real one): the users' recurring investments ("RI", JSON
 * {"action": ...}), read from its data file (stubs/data/recurring.txt):
 *  - "list": {"enabled" (the user has the allowed feature recurringInvestment), "etf" (the feature
 *    recurringInvestmentEtf), "investments": [{id, conid, account, name, amount, currency, frequency, next}]}
 *    of the accounts of the login (live or paper); next is the first run after now, counted from the
 *    investment's start date by its frequency;
 *  - "trade": {trade}: the id of the investment that placed a trade; none places trades here, so no id.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecurringInvestmentHandler implements MessageHandler {
    public static final String TYPE = "RI";

    /** One line of the data file: id|account|conid|amount|frequency (WEEKLY or MONTHLY)|start (yyyyMMdd). */
    public static final class Investment {
        final int id;
        final String account;
        final String conid;
        final double amount;
        final String frequency;
        final Calendar start = Calendar.getInstance();

        Investment(String[] cols) throws ParseException {
            id = Integer.parseInt(cols[0]);
            account = cols[1];
            conid = cols[2];
            amount = Double.parseDouble(cols[3]);
            frequency = cols[4];
            start.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(cols[5]));
        }

        /** The first run after now: the start date stepped by the frequency. */
        long next(long now) {
            Calendar next = (Calendar) start.clone();
            while (next.getTimeInMillis() <= now) {
                next.add("WEEKLY".equals(frequency) ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
            }
            return next.getTimeInMillis();
        }
    }

    public final List<Investment> investments = new ArrayList<>();

    public RecurringInvestmentHandler(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                try {
                    investments.add(new Investment(line.split("\\|", -1)));
                } catch (RuntimeException | ParseException e) {
                    throw new IOException("bad recurring investment line in " + file + ": " + line, e);
                }
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "recurring.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(FieldDefs.JSON_PAYLOAD.get(message));
            String action = request.optString("action");
            JSONObject answer;
            if ("list".equals(action)) {
                answer = list(session);
            } else if ("trade".equals(action)) {
                answer = new JSONObject();
            } else {
                session.reject(message, "Unknown recurring investment action " + action);
                return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    private static boolean hasFeature(ClientSession session, String feature) {
        for (String f : session.user.features.split(",")) {
            if (f.trim().equals(feature)) {
                return true;
            }
        }
        return false;
    }

    public JSONObject list(ClientSession session) throws JSONException {
        JSONArray items = new JSONArray();
        long now = System.currentTimeMillis();
        for (Investment investment : investments) {
            Market.Contract contract = session.server.market.contract(investment.conid);
            if (contract != null && investment.account.equals(OrderFields.account(session, investment.account))) {
                items.put(new JSONObject().put("id", investment.id).put("conid", Integer.parseInt(investment.conid))
                        .put("account", investment.account).put("name", contract.description).put("amount", investment.amount)
                        .put("currency", contract.currency).put("frequency", investment.frequency).put("next", investment.next(now)));
            }
        }
        return new JSONObject().put("enabled", hasFeature(session, "recurringInvestment"))
                .put("etf", hasFeature(session, "recurringInvestmentEtf")).put("investments", items);
    }
}
