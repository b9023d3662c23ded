package spreadsub;

import android.os.Handler;
import android.os.Looper;

import app.contract.ConidExchange;
import app.contract.Contract;

import atws.activity.futurespread.FutureSpreadFragment;
import atws.activity.futurespread.SpreadContractArgs;
import atws.shared.activity.base.BaseSubscription;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import futures.SpreadContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spreadlist.DisplayParams;

/**
 * The future spread screen's subscription: asks the server for the calendar spreads of the
 * screen's future on the chosen exchange (message "FS", JSON {conid, exchange}) and hands the list to
 * its fragment; keeps the spread whose sheet was opened (the selected one) and gives its contract.
 */
public class FutureSpreadSubscription extends BaseSubscription {
    public static final String TYPE = "FS";

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final SpreadContractArgs m_args;
    private String m_exchange;
    private List<SpreadContract> m_spreads;
    private String m_selectedConid;

    public FutureSpreadSubscription(SubscriptionKey key, SpreadContractArgs args) {
        super(key);
        m_args = args;
        m_exchange = args.getExchange();
    }

    @Override
    public void onSubscribe() {
        request();
    }

    /** Asks the spreads again (the list is shown again when they come). */
    public void refreshData() {
        request();
    }

    public String getExchange() {
        return m_exchange;
    }

    /** Another exchange: its spreads are asked, the list is empty (null) until they come. */
    public void setExchange(String exchange) {
        m_exchange = exchange;
        m_spreads = null;
        request();
    }

    /** The spreads of the exchange, or null while they are asked. */
    public List getExchangeList() {
        return m_spreads;
    }

    public void setSelectedConid(String conid) {
        m_selectedConid = conid;
    }

    public DisplayParams createDisplayParams() {
        return new DisplayParams(m_selectedConid);
    }

    /** The contract of the selected spread (for its details and watchlists), or null. */
    public Contract getContractArgs() {
        List<SpreadContract> spreads = m_spreads;
        if (spreads != null) {
            for (SpreadContract spread : spreads) {
                if (spread.getConid().equals(m_selectedConid)) {
                    return new Contract(new ConidExchange(spread.getConidEx()), m_args.getSymbol(), "BAG", null);
                }
            }
        }
        return null;
    }

    private void request() {
        final String exchange = m_exchange;
        JSONObject json = new JSONObject();
        try {
            json.put("conid", m_args.getConid()).put("exchange", exchange);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(json.toString()));
        ControlRegistry.getInstance().sendMessage(message, new BaseCommand() {
            @Override
            public void onResponse(JSONObject answer, ServerResponse response) {
                List<SpreadContract> spreads = new ArrayList<>();
                JSONArray list = answer != null ? answer.optJSONArray("spreads") : null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    spreads.add(new SpreadContract(list.optJSONObject(i)));
                }
                if (answer != null && answer.has("error")) {
                    logger().err(".request " + answer.optString("error"));
                }
                m_handler.post(() -> onSpreads(exchange, spreads));
            }

            @Override
            public void onMessage(String text) {
                logger().err(".request failed: " + text);
                m_handler.post(() -> onSpreads(exchange, new ArrayList<>()));
            }
        });
    }

    private void onSpreads(String exchange, List<SpreadContract> spreads) {
        // an answer for an exchange left meanwhile is dropped
        if (exchange != null && !exchange.equals(m_exchange)) {
            return;
        }
        m_spreads = spreads;
        if (getAttachedFragment() instanceof FutureSpreadFragment) {
            ((FutureSpreadFragment) getAttachedFragment()).showExchangeList();
        }
    }
}
