package chain;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The option chain of an underlying, loaded from the server in two steps: load asks for its
 * expiries (message "OC", JSON {symbol, conidEx, secType, exchange}; the answer lists each expiry
 * with its strikes, see atws.shared.activity.combo.OptionChainSubscriptionLogic), and the contract
 * group of an expiry (contractGroups, in the order of expirations) loads that expiry's options with
 * their prices. The underlying is its conidEx when known, else its symbol; exchange, when given,
 * is the options' exchange.
 */
public class OptionChain {
    public static final String TYPE = "OC";

    private final String m_symbol;
    private final String m_conidEx;
    private final String m_secType;
    private final String m_exchange;
    private final List<Expiration> m_expirations = new ArrayList<>();
    private final List<ContractGroup> m_groups = new ArrayList<>();
    private boolean m_loaded;

    public OptionChain(String symbol, String conidEx, String secType, String exchange) {
        m_symbol = symbol;
        m_conidEx = conidEx;
        m_secType = secType;
        m_exchange = exchange;
    }

    /** Loads the expiries; a loaded chain answers at once unless reload. */
    public void load(boolean reload, LoadCallback callback) {
        if (m_loaded && !reload) {
            callback.onLoaded();
            return;
        }
        send(request(), callback, json -> {
            List<Expiration> expirations = new ArrayList<>();
            List<ContractGroup> groups = new ArrayList<>();
            JSONArray expiries = json.optJSONArray("expiries");
            LocalDate today = LocalDate.now();
            for (int i = 0; expiries != null && i < expiries.length(); i++) {
                JSONObject expiry = expiries.getJSONObject(i);
                String date = expiry.getString("expiry");
                JSONArray strikes = expiry.optJSONArray("strikes");
                long days = ChronoUnit.DAYS.between(today, LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE));
                expirations.add(new Expiration(date, expiry.optBoolean("regular", true), strikes != null ? strikes.length() : 0, days));
                groups.add(new ContractGroup(this, date));
            }
            synchronized (this) {
                m_expirations.clear();
                m_expirations.addAll(expirations);
                m_groups.clear();
                m_groups.addAll(groups);
                m_loaded = true;
            }
        });
    }

    public synchronized List<Expiration> expirations() {
        return new ArrayList<>(m_expirations);
    }

    public synchronized List<ContractGroup> contractGroups() {
        return Collections.unmodifiableList(new ArrayList<>(m_groups));
    }

    /** The request of the chain; an expiry asks for its options. */
    JSONObject request() {
        try {
            JSONObject request = new JSONObject().put("symbol", m_symbol).put("secType", m_secType);
            if (m_conidEx != null) {
                request.put("conidEx", m_conidEx);
            }
            if (m_exchange != null) {
                request.put("exchange", m_exchange);
            }
            return request;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What an answer fills in (it may throw on a bad answer). */
    interface Reader {
        void read(JSONObject json) throws JSONException;
    }

    static void send(JSONObject request, LoadCallback callback, Reader reader) {
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(request.toString()));
        ControlRegistry.getInstance().sendMessage(message, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                if (json == null || json.has("error")) {
                    callback.onFail(json != null ? json.optString("error") : "no answer");
                    return;
                }
                try {
                    reader.read(json);
                } catch (JSONException e) {
                    callback.onFail(e.getMessage());
                    return;
                }
                callback.onLoaded();
            }

            @Override
            public void onMessage(String message) {
                callback.onFail(message);
            }
        });
    }
}
