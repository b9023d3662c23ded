package melneno;

import atws.activity.melneno.WebDrivenCallback;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import org.json.JSONObject;

/**
 * Receives what the server sends for a server-driven web page ("WD" messages under one id): the page's data
 * ({"T": type, "P": payload}) goes to the listener while the page is open (the command stays registered), or, for
 * a single request (a decision), the answer's return code goes to the callback.
 */
public class WebDrivenCommand extends BaseCommand {

    /** The server-driven pages: the code names the page to the server. */
    public enum Type {
        FUNDUMENTALS("FUND"),
        MFUNDS("MFUNDS"),
        OPTION_EXERCISE("OPTEX"),
        PERF("PERF"),
        PHYSICAL_DELIVERY("DLV"),
        PRESETS("PRESETS"),
        TRADING_VIEW_CHART("TVC"),
        VIDEO("VIDEO"),
        OPTION_CHAIN("OPTCHAIN"),
        OPTIONS_WIZARD("OPTWIZ"),
        HOMEPAGE("HOME"),
        BOT("BOT"),
        WATCHLIST_LIBRARY("WL"),
        COLUMNS("COLS");

        private final String m_type;

        Type(String type) {
            m_type = type;
        }

        public String type() {
            return m_type;
        }
    }

    /** Gets a page's messages from the server. */
    public interface Listener {
        void onData(JSONObject data);

        void onError(String message);
    }

    private final String m_id;
    private final String m_type;
    private final Listener m_listener;
    private final WebDrivenCallback m_callback;

    /** A page's channel: its id, who gets its messages, and its type code. */
    public WebDrivenCommand(String id, Listener listener, String type) {
        m_id = id;
        m_listener = listener;
        m_type = type;
        m_callback = null;
    }

    /** One decision request: the callback gets its return code. */
    public WebDrivenCommand(WebDrivenCallback callback, String messageId, String symbol) {
        m_id = messageId;
        m_callback = callback;
        m_type = null;
        m_listener = null;
    }

    public String id() {
        return m_id;
    }

    public String type() {
        return m_type;
    }

    @Override
    public String messageType() {
        return m_listener != null ? WebDrivenMessage.TYPE : null;
    }

    @Override
    public boolean isPersistent() {
        return m_listener != null;
    }

    @Override
    public void onResponse(ServerResponse response) {
        if (m_listener != null && m_id != null && !m_id.equals(FieldDefs.ID.get(response.getMessage()))) {
            return; // another page's message
        }
        super.onResponse(response);
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        if (m_listener != null) {
            if (json != null) {
                m_listener.onData(json);
            }
        } else if (m_callback != null) {
            m_callback.onResult(json != null && json.has("code") ? json.optInt("code") : null);
        }
    }

    @Override
    public void onMessage(String message) {
        if (m_listener != null) {
            m_listener.onError(message);
        } else if (m_callback != null) {
            m_callback.onResult(null);
        }
    }
}
