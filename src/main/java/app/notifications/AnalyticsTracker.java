package app.notifications;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.FyiCounterHandler;
import atws.shared.bulletin.BulletinStore;
import bulletin.Bulletin;
import commands.BaseCommand;
import control.ControlRegistry;
import feature.fyi.lib.model.FYINotification;
import feature.fyi.lib.model.FyiItem;
import fields.FieldDefs;
import fix.message.FixMessage;
import fix.message.ServerResponse;
import fyiconfig.ActiveConfigListener;
import fyiconfig.AllConfigListener;
import fyiconfig.Confirmation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.RequestCallback;
import utils.Logger;

/**
 * Stand-in for the client of the notifications (FYI) library, which is not in the first commit (the
 * README names it). It keeps the user's notification settings of this session, one per type code,
 * each off until the user switches it on, answers the screens' questions about them, and keeps the
 * listeners of each type for what the service pushes. The user's notifications and the kinds the
 * service offers come from the server: a message of type FYI_TYPE with SUB_TYPE "list", "read" or
 * "delete" (EXTRA_IDS the notification's id) is answered with the list {"notifications": [{"id",
 * "type", "title", "text", "read"}]} or the id read or deleted; "settings", or "save" (JSON_PAYLOAD
 * {type code: on}), with {"settings": [{"type", "name", "description", "on"}]}; "bulletins" with
 * {"bulletins": [{"id", "content"}]}; each with "unread", the count of unread notifications.
 */
public class AnalyticsTracker {

    /** Hears what the service pushes under one type of notification: trade confirmations and FYI messages. */
    public interface TradeListener extends Consumer<confirmations.Confirmation> {
        void onFyiItem(FyiItem item);
    }

    public static final String FYI_TYPE = "FYI";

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

    /** Every kind of notification the server offers, with the user's settings (requestActiveConfigurations answers them). */
    public void requestAllConfigurations(AllConfigListener listener) {
        send("settings", null, null, json -> {
            listener.onConfigurations(0, readSettings(json));
            listener.onComplete(0);
        }, listener::onError);
    }

    /** The user's settings, one per kind. */
    public void requestActiveConfigurations(ActiveConfigListener listener) {
        listener.onConfigurations(0, new ArrayList<>(m_settings.values()));
        listener.onComplete(0);
    }

    /** The user's settings (Confirmation, one per kind) are saved on the server, and replace those of their kinds. */
    public void saveConfigurations(List configurations, RequestCallback callback) {
        JSONObject on = new JSONObject();
        try {
            for (Object each : configurations) {
                Confirmation configuration = (Confirmation) each;
                on.put(configuration.getKey(), configuration.isOn());
            }
        } catch (JSONException e) {
            callback.onError(e.toString());
            return;
        }
        send("save", null, on.toString(), json -> {
            readSettings(json);
            callback.onComplete(0);
        }, callback::onError);
    }

    /** The kinds of the server's answer (one Confirmation each); the user's settings of them are kept. */
    private List<Confirmation> readSettings(JSONObject json) throws JSONException {
        List<Confirmation> kinds = new ArrayList<>();
        JSONArray rows = json.getJSONArray("settings");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            FyiItem kind = new FyiItem(row.getString("type"), row.optString("name"), row.optString("description"), null);
            kinds.add(new Confirmation(kind, true));
            m_settings.put(kind.getCode(), new Confirmation(kind.getCode(), true, row.optBoolean("on")));
        }
        return kinds;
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

    /** Asks for the user's notifications; the listener gets them all (latest first). */
    public void requestNotifications(NotificationListener listener) {
        send("list", null, null, json -> {
            List<FYINotification> notifications = new ArrayList<>();
            JSONArray rows = json.getJSONArray("notifications");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                notifications.add(new FYINotification(row.getString("id"), row.optString("type"), row.optString("title"),
                        row.optString("text"), row.optBoolean("read")));
            }
            listener.onNotificationsReplaced(notifications);
        }, null);
    }

    /** Marks the notification read; the listener hears it updated. */
    public void markRead(FYINotification notification, NotificationListener listener) {
        send("read", notification.getId(), null, json -> {
            notification.setRead(true);
            listener.onNotificationUpdated(notification, null);
        }, null);
    }

    /** Deletes the notification, at this index of the listener's list. */
    public void delete(FYINotification notification, int index, NotificationListener listener) {
        send("delete", notification.getId(), null, json -> listener.onNotificationRemoved(index), null);
    }

    /** The user's bulletins from the server go to the session's store. */
    public void requestBulletins(BulletinStore store) {
        send("bulletins", null, null, json -> {
            List<Bulletin> bulletins = new ArrayList<>();
            JSONArray rows = json.getJSONArray("bulletins");
            for (int i = 0; i < rows.length(); i++) {
                bulletins.add(new Bulletin(rows.getJSONObject(i).getInt("id"), rows.getJSONObject(i).getString("content")));
            }
            BaseTwsPlatform.postOnUiThread(() -> store.setBulletins(bulletins));
        }, null);
    }

    private interface Reply {
        void accept(JSONObject json) throws JSONException;
    }

    /** Sends a request of this action (the notification's id, the JSON payload when given); a failure goes to onError, else to the log. */
    private static void send(String action, String id, String payload, Reply reply, Consumer<String> onError) {
        FixMessage message = new FixMessage(FYI_TYPE);
        message.addNewId();
        message.addField(FieldDefs.SUB_TYPE.create(action));
        if (id != null) {
            message.addField(FieldDefs.EXTRA_IDS.create(id));
        }
        if (payload != null) {
            message.addField(FieldDefs.JSON_PAYLOAD.create(payload));
        }
        ControlRegistry.getInstance().sendMessage(message, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                try {
                    FyiCounterHandler.instance().setCount(json.getInt("unread"), false);
                    reply.accept(json);
                } catch (JSONException | NullPointerException e) {
                    onMessage("bad FYI reply: " + e);
                }
            }

            @Override
            public void onMessage(String text) {
                Logger.err("FYI " + action + " " + id + ": " + text);
                if (onError != null) {
                    onError.accept(text);
                }
            }
        });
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
