package app.notifications;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import feature.fyi.lib.model.FyiItem;
import fyiconfig.Confirmation;

/**
 * Stand-in for the client of the notifications (FYI) library, which is not in the first commit (the
 * README names it). It keeps the user's notification settings of this session, one per type code,
 * each off until the user switches it on, answers the screens' questions about them, and keeps the
 * listeners of each type for what the service pushes. Nothing reaches a server, so nothing is pushed.
 */
public class AnalyticsTracker {

    /** Hears what the service pushes under one type of notification: trade confirmations and FYI messages. */
    public interface TradeListener extends Consumer<confirmations.Confirmation> {
        void onFyiItem(FyiItem item);
    }

    private final Map<String, Confirmation> m_settings = new ConcurrentHashMap<>();
    private final Map<String, CopyOnWriteArrayList<TradeListener>> m_listeners = new ConcurrentHashMap<>();

    /** The setting of this type (off until the user switches it on). */
    private Confirmation getConfiguration(String type) {
        return m_settings.computeIfAbsent(type, t -> new Confirmation(t, true, false));
    }

    /** Answers the setting of this type to the callback. */
    public void requestConfiguration(String type, Consumer<Confirmation> callback) {
        callback.accept(getConfiguration(type));
    }

    public void requestNotificationStatus(String type, Consumer<Confirmation> callback) {
        requestConfiguration(type, callback);
    }

    public void requestFyiConfiguration(String type, Consumer<Confirmation> callback) {
        requestConfiguration(type, callback);
    }

    /** Switches this type on or off. */
    public void setOn(String type, boolean on) {
        getConfiguration(type).setOn(on);
    }

    /** The listener hears what is pushed under this type. */
    public void subscribe(String type, TradeListener listener) {
        m_listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).addIfAbsent(listener);
    }

    public void register(String type, TradeListener listener) {
        subscribe(type, listener);
    }

    public void registerListener(String type, TradeListener listener) {
        subscribe(type, listener);
    }
}
