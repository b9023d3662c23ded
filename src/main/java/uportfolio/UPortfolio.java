package uportfolio;

import account.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import columns.ColumnIds;
import control.ControlRegistry;
import control.Record;
import portfolio.Partition;
import portfolio.PortfolioCallback;
import portfolio.PortfolioCommand;
import portfolio.PortfolioMessage;
import portfolio.Position;

/**
 * The portfolio of one account as a screen of one kind shows it: its positions in order, kept by
 * position key.
 */
public class UPortfolio {
    private final Account m_account;
    private final UPortfolioType m_type;
    private final List<Position> m_positions = new CopyOnWriteArrayList<>();
    private final List<PortfolioListener> m_listeners = new CopyOnWriteArrayList<>();
    private PortfolioCommand m_command;

    public UPortfolio(Account account, UPortfolioType type) {
        m_account = account;
        m_type = type;
    }

    public Account getAccount() {
        return m_account;
    }

    public UPortfolioType getType() {
        return m_type;
    }

    public List<Position> getPositions() {
        return new ArrayList<>(m_positions);
    }

    /** The position of the key (Position.getKey), a sub position included; null without one. */
    public Position findPosition(String key) {
        for (Position p : m_positions) {
            if (key != null && key.equals(p.getKey())) {
                return p;
            }
            for (Position child : p.getChildren().values()) {
                if (key != null && key.equals(child.getKey())) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Replaces the positions with those of a new answer. */
    public void setPositions(List<Position> positions) {
        m_positions.clear();
        m_positions.addAll(positions);
    }

    public void addListener(PortfolioListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void registerListener(PortfolioListener listener) {
        addListener(listener);
    }

    public void removeListener(PortfolioListener listener) {
        unregisterListener(listener, true);
    }

    /**
     * The listener hears no more. When the last one leaves, the server's subscription ends unless
     * keepSubscription.
     */
    public void unregisterListener(PortfolioListener listener, boolean keepSubscription) {
        m_listeners.remove(listener);
        if (m_listeners.isEmpty() && !keepSubscription) {
            unsubscribe();
        }
    }

    /**
     * Subscribes the account's portfolio anew: the totals of the row types (RowTypeFlags' encoded
     * flags) with the given columns, or the positions alone when typesFlag is null.
     */
    public void requestData(String typesFlag, String columns) {
        requestData(typesFlag, columns, null);
    }

    /** As requestData(typesFlag, columns), for a filtered list (its filter tags, null: all positions). */
    public void requestData(String typesFlag, String columns, String filter) {
        unsubscribe();
        ControlRegistry registry = ControlRegistry.getInstance();
        m_command = new PortfolioCommand(new PortfolioCallback() {
            @Override
            public void onData(JSONObject data) {
                onPortfolioData(data);
            }
        });
        registry.sendMessage(PortfolioMessage.create(m_account != null ? m_account.getId() : null, typesFlag, columns, filter), m_command);
    }

    private void unsubscribe() {
        if (m_command != null) {
            ControlRegistry.getInstance().unsetCommand(m_command);
            m_command = null;
        }
    }

    /** An answer's position values, kept in the position's record under their columns. */
    private static final Object[][] POSITION_FIELDS = {{"symbol", ColumnIds.SYMBOL}, {"position", ColumnIds.POSITION},
        {"marketPrice", ColumnIds.MARKET_PRICE}, {"marketValue", ColumnIds.MARKET_VALUE}, {"averageCost", ColumnIds.AVERAGE_COST},
        {"unrealizedPnl", ColumnIds.UNREALIZED_PNL}, {"exercisable", ColumnIds.EXERCISABLE}, {"exerciseInfo", ColumnIds.EXERCISE_INFO},
        {"exerciseQuantity", ColumnIds.EXERCISE_QUANTITY}, {"last", ColumnIds.LAST}, {"displayText", ColumnIds.DISPLAY_TEXT}};

    /**
     * An answer: its positions (ids kept in order) and its cash by currency (a cash position each,
     * asked with RowTypeFlags' CASH: its amount, whether it is the base currency), its totals, whether they are shown, and the
     * account's summary (the counters of its trades, orders and options) for the portfolio screens.
     */
    void onPortfolioData(JSONObject data) {
        JSONArray positions = data.optJSONArray("positions");
        if (positions != null) {
            List<Position> previous = getPositions();
            List<Position> current = new ArrayList<>();
            for (int i = 0; i < positions.length(); i++) {
                JSONObject json = positions.optJSONObject(i);
                String conidEx = json != null ? json.optString("conidEx", null) : null;
                if (conidEx != null) {
                    Record record = ControlRegistry.getInstance().getRecord(conidEx);
                    for (Object[] field : POSITION_FIELDS) {
                        record.setValue((Integer) field[1], json.optString((String) field[0], null), null);
                    }
                    current.add(new Position(json.optString("id", conidEx), record));
                }
            }
            JSONArray cash = data.optJSONArray("cash");
            for (int i = 0; cash != null && i < cash.length(); i++) {
                JSONObject json = cash.optJSONObject(i);
                String currency = json.optString("currency");
                Record record = new Record(new app.contract.ConidExchange(currency + "@CASH"));
                for (int column : new int[] {ColumnIds.SYMBOL, ColumnIds.CURRENCY}) {
                    record.setValue(column, currency, null);
                }
                record.setValue(ColumnIds.POSITION, json.optString("position", null), null);
                record.setValue(ColumnIds.MARKET_VALUE, json.optString("position", null), null);
                Position position = new Position("cash:" + currency, record, Position.TYPE_CASH);
                position.setBaseCurrency(json.optBoolean("base"));
                current.add(position);
            }
            setPositions(current);
            for (int i = 0; i < previous.size(); i++) {
                if (findPosition(previous.get(i).getKey()) == null) {
                    for (PortfolioListener listener : m_listeners) {
                        listener.onPositionRemoved(this, i);
                    }
                }
            }
            for (PortfolioListener listener : m_listeners) {
                listener.onPositionsChanged(this);
            }
        }
        JSONObject partition = data.optJSONObject("partition");
        if (partition != null) {
            Partition totals = Partition.fromJson(partition);
            for (PortfolioListener listener : m_listeners) {
                listener.onPartitionChanged(this, totals);
            }
        }
        JSONObject summary = data.optJSONObject("summary");
        if (summary != null) {
            portfolio.PortfolioManager.getInstance().setSummary(new portfolio.PortfolioSummary.Summary(data.optString("account", null),
                    summary.optInt("trades"), summary.optInt("orders"), summary.optInt("options"), null));
        }
        if (data.has("visible")) {
            boolean visible = data.optBoolean("visible");
            for (PortfolioListener listener : m_listeners) {
                listener.onVisibilityChanged(this, visible);
            }
        }
    }

    @Override
    public String toString() {
        return "UPortfolio[" + m_type + ", " + m_account + ", " + m_positions.size() + " positions]";
    }
}
