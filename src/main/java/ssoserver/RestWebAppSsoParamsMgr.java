package ssoserver;

import android.content.Context;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * Single-sign-on parameters for web pages: the server hands out a one-time token (and the address of its SSO
 * gateway) for the logged-in session; a web app adds them to its URL so that the page signs in as the user.
 * Requests of one type that come while one is under way wait for its answer (each token is used once, so answers
 * are not kept).
 */
public class RestWebAppSsoParamsMgr {
    /** Message type of an SSO request and its answer. */
    public static final String MESSAGE_TYPE = "SSO";

    /** The kinds of SSO token: REUTERS2 for web apps and services, CQE for the login messages pages. */
    public enum SSOTypeForWebApps {
        REUTERS2,
        CQE;

        /** Debug switch: the next REUTERS2 answer is taken as invalidated by the server. */
        public static final AtomicBoolean s_simulateR2CQEInvalidate = new AtomicBoolean(false);

        /** A token can be asked for only in a logged-in session. */
        public boolean isAllowed() {
            return ControlRegistry.getInstance().isLoggedIn();
        }
    }

    /** The answer to a request: the token, the gateway URL and until when the token holds. */
    public static class SsoParamsHolder {
        /** No sign-on: a page that doesn't sign in is built with these (no token). */
        public static final SsoParamsHolder NONE = new SsoParamsHolder(null, null, null, 0, false);

        private final SSOTypeForWebApps m_type;
        private final String m_token;
        private final String m_url;
        private final long m_expires;
        private final boolean m_invalidated;

        public SsoParamsHolder(SSOTypeForWebApps type, String token, String url, long expires, boolean invalidated) {
            m_type = type;
            m_token = token;
            m_url = url;
            m_expires = expires;
            m_invalidated = invalidated;
        }

        public SSOTypeForWebApps getType() { return m_type; }
        public String getToken() { return m_token; }
        public String getUrl() { return m_url; }
        public long getExpires() { return m_expires; }

        public boolean isValid() {
            return !m_invalidated && m_token != null && !m_token.isEmpty() && (m_expires == 0 || m_expires > System.currentTimeMillis());
        }

        @Override
        public String toString() {
            return "SsoParams[" + m_type + " " + m_url + " valid=" + isValid() + "]";
        }
    }

    public interface ISsoParametersListener {
        enum ErrorCode { NOT_ALLOWED, SERVER_ERROR, MISCONFIGURATION }

        void onParams(SsoParamsHolder params);

        void onError(String reason, ErrorCode code);
    }

    private static final Map<SSOTypeForWebApps, List<ISsoParametersListener>> s_waiting = new HashMap<>();

    /** The waiting list whose request is being handed to the connection (guarded by s_waiting). */
    private static final Map<SSOTypeForWebApps, List<ISsoParametersListener>> s_sending = new HashMap<>();

    public static void requestParams(Context context, SSOTypeForWebApps type, ISsoParametersListener listener) {
        requestParams(context, type, listener, true);
    }

    /**
     * Asks the server for a token of this type; listener gets the answer on the connection's thread.
     *
     * @param isWebApp the token is for a page in the app (else for another client, e.g. a push service)
     */
    public static void requestParams(Context context, SSOTypeForWebApps type, ISsoParametersListener listener, boolean isWebApp) {
        if (!type.isAllowed()) {
            listener.onError("SSO " + type + " is not allowed now", ISsoParametersListener.ErrorCode.NOT_ALLOWED);
            return;
        }
        List<ISsoParametersListener> waiting;
        synchronized (s_waiting) {
            waiting = s_waiting.get(type);
            if (waiting != null && (isSent(type) || s_sending.get(type) == waiting)) {
                waiting.add(listener);
                return;
            }
            // a request that a connection's end left unanswered is asked again, for all its listeners
            if (waiting == null) {
                waiting = new ArrayList<>();
                s_waiting.put(type, waiting);
            }
            waiting.add(listener);
            s_sending.put(type, waiting);
        }
        String id = ControlRegistry.getInstance().sendMessage(createRequest(type, isWebApp), new SsoParamsCommand(type));
        if (id == null) {
            deliverError(type, "not connected", ISsoParametersListener.ErrorCode.SERVER_ERROR);
        }
        synchronized (s_waiting) {
            if (s_sending.get(type) == waiting) {
                s_sending.remove(type);
            }
        }
    }

    /** Starts a page or download that signs in: request gets the parameters when they come. */
    public static void launchWebApp(Context context, SSOTypeForWebApps type, ISsoParametersListener request) {
        requestParams(context, type, request, true);
    }

    /** Whether a request of this type waits for its answer on the connection (its end drops the request). */
    private static boolean isSent(SSOTypeForWebApps type) {
        transport.Dispatcher dispatcher = ControlRegistry.getInstance().getDispatcher();
        if (dispatcher != null) {
            for (BaseCommand command : dispatcher.commands.values()) {
                if (command instanceof SsoParamsCommand && ((SsoParamsCommand) command).m_type == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int listenersCount(SSOTypeForWebApps type) {
        synchronized (s_waiting) {
            List<ISsoParametersListener> waiting = s_waiting.get(type);
            return waiting != null ? waiting.size() : 0;
        }
    }

    public static FixMessage createRequest(SSOTypeForWebApps type, boolean isWebApp) {
        FixMessage message = new FixMessage(MESSAGE_TYPE);
        message.addNewId();
        try {
            message.addField(FieldDefs.JSON_PAYLOAD.create(new JSONObject().put("type", type.name()).put("webapp", isWebApp).toString()));
        } catch (JSONException e) {
            Logger.err("RestWebAppSsoParamsMgr.createRequest", e);
        }
        return message;
    }

    /** Reads an answer: {"token","url","expires"}. */
    public static SsoParamsHolder parse(SSOTypeForWebApps type, JSONObject json) {
        boolean invalidated = type == SSOTypeForWebApps.REUTERS2 && SSOTypeForWebApps.s_simulateR2CQEInvalidate.getAndSet(false);
        return new SsoParamsHolder(type, json.optString("token", null), json.optString("url", null), json.optLong("expires"), invalidated);
    }

    private static List<ISsoParametersListener> takeWaiting(SSOTypeForWebApps type) {
        synchronized (s_waiting) {
            List<ISsoParametersListener> waiting = s_waiting.remove(type);
            return waiting != null ? waiting : new ArrayList<>();
        }
    }

    static void deliverError(SSOTypeForWebApps type, String reason, ISsoParametersListener.ErrorCode code) {
        for (ISsoParametersListener l : takeWaiting(type)) {
            l.onError(reason, code);
        }
    }

    /** Hands the server's answer to everybody waiting for a token of its type. */
    public static class SsoParamsCommand extends BaseCommand {
        private final SSOTypeForWebApps m_type;

        public SsoParamsCommand(SSOTypeForWebApps type) {
            m_type = type;
        }

        @Override
        public void onResponse(JSONObject json, ServerResponse response) {
            if (json == null) {
                onMessage("SSO answer without parameters");
                return;
            }
            SsoParamsHolder params = parse(m_type, json);
            for (ISsoParametersListener l : takeWaiting(m_type)) {
                l.onParams(params);
            }
        }

        @Override
        public void onMessage(String message) {
            deliverError(m_type, message, ISsoParametersListener.ErrorCode.SERVER_ERROR);
        }
    }
}
