package amc.datamodel.trades;

import account.Account;

import app.format.ContractKey;

import atws.shared.util.UpdateListener;

import columns.ActionBarConfig;

import commands.JsonCallback;
import commands.JsonCommand;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tradedata.TradeData;

/**
 * The trades of the selected account as the trades list shows them: asked from the server
 * (TradesMessage; asked again to refresh), narrowed to a searched name when the filter
 * names one, newest first, kept until reset. Listeners hear of each change (TradesUpdateEvents) on the
 * UI thread. The subclass gives the columns asked for, the UI thread and the error display.
 */
public abstract class TradesDataModel {
    /** What changed: the trades now held, and whether the old ones were dropped first. */
    public static class TradesUpdateEvents {
        private final int m_count;
        private final boolean m_cleared;

        public TradesUpdateEvents(int count, boolean cleared) {
            m_count = count;
            m_cleared = cleared;
        }

        public int getCount() {
            return m_count;
        }

        public boolean isCleared() {
            return m_cleared;
        }
    }

    private final List<TradeData> m_trades = new ArrayList<>();
    private final List<UpdateListener> m_listeners = new CopyOnWriteArrayList<>();
    private ContractKey m_filter;
    /** Counts the requests; an answer of an older one is not taken. */
    private volatile int m_generation;

    public abstract ActionBarConfig getColumns();

    public abstract void runOnUi(Runnable runnable);

    public abstract void showError(String errorMsg);

    public void addUpdateListener(UpdateListener listener) {
        m_listeners.add(listener);
    }

    public synchronized List<TradeData> getTrades() {
        return new ArrayList<>(m_trades);
    }

    /** Asks the trades of the selected account, narrowed by the filter (null: all). */
    public void subscribe(ContractKey filter) {
        m_filter = filter;
        Account account = ControlRegistry.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }
        ActionBarConfig columns = getColumns();
        final int generation = ++m_generation;
        ControlRegistry.getInstance().sendMessage(
                TradesMessage.create(account.code(), columns != null ? columns.encode() : null),
                new JsonCommand(new JsonCallback() {
                    @Override
                    public void onData(JSONObject data) {
                        if (generation == m_generation) {
                            onTrades(data);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        if (generation == m_generation) {
                            runOnUi(() -> showError(error));
                        }
                    }
                }));
    }

    /** Later answers of the request, and its failure, are no longer taken. */
    public void unsubscribe() {
        m_generation++;
    }

    /** Drops the trades held. */
    public void reset() {
        synchronized (this) {
            m_trades.clear();
        }
        notifyListeners(new TradesUpdateEvents(0, true));
    }

    private void onTrades(JSONObject data) {
        JSONArray array = data.optJSONArray("trades");
        List<TradeData> trades = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                TradeData trade = new TradeData(array.optJSONObject(i));
                if (matches(trade)) {
                    trades.add(trade);
                }
            }
        }
        Collections.sort(trades, (a, b) -> Long.compare(b.getTradeTime(), a.getTradeTime()));
        int count;
        synchronized (this) {
            m_trades.clear();
            m_trades.addAll(trades);
            count = m_trades.size();
        }
        notifyListeners(new TradesUpdateEvents(count, false));
    }

    /** A searched name matches the trade's symbol or description, in any case. */
    private boolean matches(TradeData trade) {
        String name = m_filter != null ? m_filter.getName() : null;
        if (name == null || name.isEmpty()) {
            return true;
        }
        String wanted = name.toUpperCase(Locale.US);
        return contains(trade.getSymbol(), wanted) || contains(trade.getDescription(), wanted);
    }

    private static boolean contains(String text, String wanted) {
        return text != null && text.toUpperCase(Locale.US).contains(wanted);
    }

    private void notifyListeners(TradesUpdateEvents events) {
        runOnUi(() -> {
            for (UpdateListener listener : m_listeners) {
                listener.onUpdate(events);
            }
        });
    }
}
