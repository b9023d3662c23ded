package app.notifications;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import feature.fyi.lib.model.FyiItem;
import fyiconfig.ActiveConfigListener;
import fyiconfig.AllConfigListener;
import fyiconfig.Confirmation;

import requests.RequestCallback;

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
    private final Map<String, Boolean> m_pushSubscribed = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> m_devices = new CopyOnWriteArrayList<>();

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

    /** Every kind of notification offered: the kinds this session holds settings for. */
    public void requestAllConfigurations(AllConfigListener listener) {
        listener.onConfigurations(0, new ArrayList<>(m_settings.values()));
        listener.onComplete(0);
    }

    /** The user's settings, one per kind. */
    public void requestActiveConfigurations(ActiveConfigListener listener) {
        listener.onConfigurations(0, new ArrayList<>(m_settings.values()));
        listener.onComplete(0);
    }

    /** The user's settings (Confirmation, one per kind) replace those of their kinds. */
    public void saveConfigurations(List configurations, RequestCallback callback) {
        for (Object each : configurations) {
            Confirmation configuration = (Confirmation) each;
            m_settings.put(configuration.getKey(), configuration);
        }
        callback.onComplete(0);
    }

    /** Whether the account gets push notifications; switched on, this device gets them. */
    public void savePushSettings(String account, boolean subscribed, RequestCallback callback) {
        m_pushSubscribed.put(String.valueOf(account), subscribed);
        if (subscribed) {
            m_devices.addIfAbsent(Build.MODEL);
        }
        callback.onComplete(0);
    }

    /** The devices that get the user's push notifications. */
    public List<String> getDevices() {
        return new ArrayList<>(m_devices);
    }

    /** These devices no longer get the user's push notifications. */
    public void removeDevices(Collection<String> devices) {
        m_devices.removeAll(devices);
    }

    /** Each configuration of to takes the settings (bounds) it lacks from the one of its kind in from. */
    public static void syncConfigurations(List from, List to) {
        if (from == null || to == null) {
            return;
        }
        for (Object each : to) {
            Confirmation target = (Confirmation) each;
            Confirmation source = getConfigByTypeCode(from, target.getKey());
            if (source != null && source != target) {
                source.getBounds().forEach(target.getBounds()::putIfAbsent);
            }
        }
    }

    /** The configuration of this kind in the list, or null. */
    public static Confirmation getConfigByTypeCode(List configurations, String typeCode) {
        if (configurations != null) {
            for (Object each : configurations) {
                Confirmation configuration = (Confirmation) each;
                if (configuration.getKey() != null && configuration.getKey().equals(typeCode)) {
                    return configuration;
                }
            }
        }
        return null;
    }
}
