package atws.activity.melneno.restapiwebapp.lens;

import android.content.Context;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * Where each account stands with the lenses (the server keeps it: lens settings message "LS" {account[, state]}
 * answers {account, state}). The lens pages reload when the state of their account changes; the lens settings page
 * sets it.
 */
public class LensStatesManager {
    public static final String MESSAGE_TYPE = "LS";

    public enum UserState {
        UNKNOWN, NOT_ENROLLED, ENROLLED;

        /** An account that never chose its lenses is shown the settings once, at start. */
        public boolean allowedToShowSettingOnStartup() {
            return this == NOT_ENROLLED;
        }
    }

    public interface UserStateListener {
        void onUserStateChanged(String username, UserState oldState, UserState currentState);
    }

    private static final LensStatesManager s_instance = new LensStatesManager();

    private final Map<String, UserState> m_states = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<UserStateListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile boolean m_firstTimeShown;

    public static LensStatesManager instance() { return s_instance; }
    public static LensStatesManager getInstance() { return s_instance; }

    public void addListener(UserStateListener listener) { m_listeners.addIfAbsent(listener); }
    public void removeListener(UserStateListener listener) { m_listeners.remove(listener); }

    public boolean isFirstTimeShown() { return m_firstTimeShown; }
    public void setFirstTimeShown(boolean shown) { m_firstTimeShown = shown; }

    public UserState getState(String account) {
        UserState state = account != null ? m_states.get(account) : null;
        return state != null ? state : UserState.UNKNOWN;
    }

    /** Asks the server where the account stands. */
    public void requestSettings(Context context, String account) {
        send(account, null);
    }

    /** The account chose (settings page): the server keeps it, the pages follow. */
    public void changeState(String account, UserState state) {
        send(account, state);
    }

    public void update(String account, UserState state) {
        UserState old = m_states.put(account, state);
        if (old != state) {
            for (UserStateListener listener : m_listeners) {
                listener.onUserStateChanged(account, old != null ? old : UserState.UNKNOWN, state);
            }
        }
    }

    private void send(String account, UserState state) {
        FixMessage message = new FixMessage(MESSAGE_TYPE);
        message.addNewId();
        try {
            JSONObject payload = new JSONObject().put("account", account);
            if (state != null) {
                payload.put("state", state.name());
            }
            message.addField(FieldDefs.JSON_PAYLOAD.create(payload.toString()));
        } catch (JSONException e) {
            return;
        }
        ControlRegistry.getInstance().sendMessage(message, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                if (json != null) {
                    update(json.optString("account"), UserState.valueOf(json.optString("state", UserState.UNKNOWN.name())));
                }
            }

            @Override
            public void onMessage(String text) {
                Logger.warning("LensStatesManager: lens state of " + account + " failed: " + text);
            }
        });
    }
}
