package ddmodel;

import android.util.Base64;

import atws.lorvavia.LorvaViaError;
import atws.shared.util.BaseUIUtil;

import checkmodel.DdCheck;
import checkmodel.GetCheckByIdAction;
import checkmodel.GetCheckByIdAction.CheckData;

import com.connection.auth2.AuthMessage;

import commands.BaseCommand;

import control.ControlRegistry;

import ddmodel.GetRequestByIdAction.RequestData;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import ibkeyauth.LorvaViaPasswordInfo;

import ibkeymodel.AccountInfo;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The direct debit and check deposit flows' model: it fetches the accounts' requests and checks,
 * one request or check by its id, and authorizes or declines a request, each signed with the
 * authenticator's PIN (without a PIN a request needs the authenticator's session), and hands the
 * results to its listener. The requests go to the server (message TYPE, JSON {"action":
 * "requests" (types, limit), "request", "check", "authorize" or "decline" (id), "signature": hex
 * SHA-256 of action|types or id|PIN}, or instead of the signature the "session" that the server
 * answered the last signed request with); the server answers the request, or the reason it refused
 * it for, or {"sessionInvalid": true} for a session that it does not hold.
 */
public class LorvaViaDdModel extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("DD");
    public static final String TYPE = "DD";

    /** The authenticator's session that the server opened at the last request signed with the PIN. */
    private static volatile String s_session;

    /** Hears the results of the model's requests. */
    public interface LorvaViaDdModelListener {
        void onGetRequestsResult(GetRequestsAction.GetRequestsResult result);

        void onGetRequestByIdResult2(GetRequestByIdAction.GetRequestByIdResult result);

        void onGetCheckByIdResult2(GetCheckByIdAction.GetCheckByIdResult result);

        void onAuthorizeDenyResult(AuthorizeDenyAction.AuthorizeDenyResult result);
    }

    /**
     * The answer to one of the model's requests: done, or its error; sessionInvalid: the
     * authenticator's session ended and the request is to be sent again with the PIN.
     */
    public static class DdResult extends AccountInfo.Result {
        private final boolean m_sessionInvalid;

        public DdResult(LorvaViaError error, boolean sessionInvalid) {
            super(error);
            m_sessionInvalid = sessionInvalid;
        }

        public boolean isError() {
            return hasError() || m_sessionInvalid;
        }

        public boolean isSessionInvalid() {
            return m_sessionInvalid;
        }
    }

    private final String m_notAvailable;
    private LorvaViaDdModelListener m_listener;
    /** The listeners that registered before, and the last answer of each kind that a controller drops when it had it. */
    private final Set<LorvaViaDdModelListener> m_registered = Collections.newSetFromMap(new WeakHashMap<>());
    private GetRequestsAction.GetRequestsResult m_requests;
    private GetRequestByIdAction.GetRequestByIdResult m_request;
    /** The listener that asked for m_request: the list for the request page that it opens. */
    private LorvaViaDdModelListener m_requestFrom;
    private GetCheckByIdAction.GetCheckByIdResult m_check;
    /** Each check's last answer (not an error) by its id, for a check page that registers first. */
    private final Map<Long, GetCheckByIdAction.GetCheckByIdResult> m_checks = new HashMap<>();

    /**
     * @param notAvailable the message that a request gets when it can't reach the server
     */
    public LorvaViaDdModel(String notAvailable) {
        super(TRANSACTION_PREFIX);
        m_notAvailable = notAvailable;
    }

    public void setListener(LorvaViaDdModelListener listener) {
        m_listener = listener;
    }

    /**
     * The controller hears the model from its creation (the host's onPostCreate). The model is kept per transaction: the
     * list and the request or check page that it opens in another activity share it, and its answers go to the listener
     * that registered last, so the page's answer can reach the list before the page is there.
     * One that registers first gets the last request's answer and each check's (not errors, which name none); a listener
     * takes only a request or check it lists.
     * One that registers again gets the last answers, which it drops when it had them, but not the answer to a request
     * that it asked for itself: the list asks for the page's, and taking it as new would clear the request that alert 20's
     * Back leaves to the list to fetch again with the PIN.
     */
    public void registerCallbacks(LorvaViaDdModelListener listener) {
        setListener(listener);
        if (!m_registered.add(listener)) {
            listener.onGetRequestsResult(m_requests);
            if (m_requestFrom != listener) {
                listener.onGetRequestByIdResult2(m_request);
            }
            listener.onGetCheckByIdResult2(m_check);
        } else {
            if (m_request != null && !m_request.isError()) {
                listener.onGetRequestByIdResult2(m_request);
            }
            for (GetCheckByIdAction.GetCheckByIdResult check : m_checks.values()) {
                listener.onGetCheckByIdResult2(check);
            }
        }
    }

    /** Whether the authenticator's session is open, so that a request needs no PIN. */
    public boolean isSessionActive() {
        return s_session != null;
    }

    /** The user name that the authenticator is set up for. */
    public String getLoginName() {
        return null;
    }

    /**
     * Sends the request for the given types; false when it can't start (no listener, or no PIN
     * without a session): the caller asks the PIN then.
     */
    public boolean getRequests(int transactionTypeFlags, int limit, LorvaViaPasswordInfo password) {
        LorvaViaDdModelListener listener = startable(password);
        if (listener != null) {
            Map<String, Object> request = request("requests", Integer.toString(transactionTypeFlags), password);
            request.put("limit", limit);
            send(request, (json, error, sessionInvalid) ->
                    m_listener.onGetRequestsResult(m_requests = new GetRequestsAction.GetRequestsResult(error, sessionInvalid, json != null ? accounts(json) : null)));
        }
        return listener != null;
    }

    public boolean getRequestById(long id, LorvaViaPasswordInfo password) {
        LorvaViaDdModelListener listener = startable(password);
        if (listener != null) {
            send(request("request", Long.toString(id), password), (json, error, sessionInvalid) -> {
                m_requestFrom = listener;
                m_listener.onGetRequestByIdResult2(m_request = new GetRequestByIdAction.GetRequestByIdResult(error, sessionInvalid, json != null ? requestData(json) : null));
            });
        }
        return listener != null;
    }

    public boolean getCheckById(long id, LorvaViaPasswordInfo password) {
        LorvaViaDdModelListener listener = startable(password);
        if (listener != null) {
            send(request("check", Long.toString(id), password), (json, error, sessionInvalid) -> {
                m_check = json == null ? new GetCheckByIdAction.GetCheckByIdResult(error, sessionInvalid, null, null, null)
                        : new GetCheckByIdAction.GetCheckByIdResult(null, false, checkData(json), image(json, "front"), image(json, "back"));
                if (json != null) {
                    m_checks.put(id, m_check);
                }
                m_listener.onGetCheckByIdResult2(m_check);
            });
        }
        return listener != null;
    }

    /** Authorizes (authorize) or declines request. */
    public boolean authorizeDenyRequest(boolean authorize, DdRequest request, LorvaViaPasswordInfo password) {
        LorvaViaDdModelListener listener = startable(password);
        if (listener != null) {
            send(request(authorize ? "authorize" : "decline", Long.toString(request.getId()), password), (json, error, sessionInvalid) ->
                    m_listener.onAuthorizeDenyResult(new AuthorizeDenyAction.AuthorizeDenyResult(error, sessionInvalid, json != null && json.optBoolean("completed"))));
        }
        return listener != null;
    }

    private LorvaViaDdModelListener startable(LorvaViaPasswordInfo password) {
        return password != null || isSessionActive() ? m_listener : null;
    }

    /** The request's action and subject (the types or the id), signed with the PIN, else with the session. */
    private static Map<String, Object> request(String action, String subject, LorvaViaPasswordInfo password) {
        Map<String, Object> request = new HashMap<>();
        request.put("action", action);
        request.put("requests".equals(action) ? "types" : "id", subject);
        if (password != null) {
            String signed = action + "|" + subject + "|" + password.getPin();
            request.put("signature", AuthMessage.toHex(AuthMessage.sha256(signed.getBytes(StandardCharsets.UTF_8))));
        } else {
            request.put("session", s_session);
        }
        return request;
    }

    /** Hears an answer on the main thread: its JSON, else the error or that the session is not held. */
    private interface Answer {
        void accept(JSONObject json, LorvaViaError error, boolean sessionInvalid);
    }

    private void send(Map<String, Object> request, Answer answer) {
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(new JSONObject(request).toString()));
        BaseCommand command = new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                JSONObject answered = json != null ? json : new JSONObject();
                boolean sessionInvalid = answered.optBoolean("sessionInvalid");
                if (answered.has("session") || sessionInvalid) {
                    s_session = answered.optString("session", null);
                }
                BaseUIUtil.runOnMainThread(() -> answer.accept(sessionInvalid ? null : answered, null, sessionInvalid));
            }

            @Override
            public void onMessage(String text) {
                BaseUIUtil.runOnMainThread(() -> answer.accept(null, new LorvaViaError(0, text != null ? text : m_notAvailable), false));
            }
        };
        if (ControlRegistry.getInstance().sendMessage(message, command) == null) {
            command.onMessage(null);
        }
    }

    private static DdAccount[] accounts(JSONObject json) {
        JSONArray items = json.optJSONArray("accounts");
        DdAccount[] accounts = new DdAccount[items != null ? items.length() : 0];
        for (int i = 0; i < accounts.length; i++) {
            JSONObject a = items.optJSONObject(i);
            JSONArray requests = a.optJSONArray("requests");
            DdRequest[] list = new DdRequest[requests != null ? requests.length() : 0];
            for (int j = 0; j < list.length; j++) {
                list[j] = new DdRequest(requestData(requests.optJSONObject(j)));
            }
            accounts[i] = new DdAccount(a.optString("id"), a.optString("name", null), a.optBoolean("enabled"), a.optBoolean("checked"), null, list);
            JSONArray checks = a.optJSONArray("checks");
            DdCheck[] kept = new DdCheck[checks != null ? checks.length() : 0];
            for (int j = 0; j < kept.length; j++) {
                kept[j] = new DdCheck(accounts[i], checkData(checks.optJSONObject(j)));
            }
            accounts[i].setChecks(kept);
        }
        return accounts;
    }

    private static RequestData requestData(JSONObject r) {
        JSONArray names = r.optJSONArray("accounts");
        String[] accounts = new String[names != null ? names.length() : 0];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = names.optString(i);
        }
        return new RequestData(r.optLong("id"), r.optString("title", null), r.optString("description", null), r.optDouble("amount"),
                r.optString("currency", null), r.optLong("date"), r.optInt("state"), r.optString("status", null), accounts, null);
    }

    private static CheckData checkData(JSONObject c) {
        return new CheckData(c.optLong("id"), c.optLong("number"), c.optDouble("amount"), c.optString("currency", null), c.optDouble("balance"),
                c.optInt("state"), c.optString("status", null), c.optString("description", null), c.optString("subtitle", null), c.optString("note", null));
    }

    /** The photo under name (Base64), or null. */
    private static byte[] image(JSONObject json, String name) {
        String base64 = json.optString(name);
        return base64.isEmpty() ? null : Base64.decode(base64, Base64.DEFAULT);
    }
}
