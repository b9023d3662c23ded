package ddmodel;

import atws.lorvavia.LorvaViaError;

import checkmodel.GetCheckByIdAction;

import ibkeyauth.LorvaViaPasswordInfo;

import ibkeymodel.AccountInfo;

/**
 * The direct debit and check deposit flows' model: it fetches the accounts' requests and checks,
 * one request or check by its id, and authorizes or declines a request, each signed with the
 * authenticator's PIN (without a PIN a request needs the authenticator's session), and hands the
 * results to its listener. The authenticator's service is not in this program: this stand-in has
 * no session and answers each request sent with a PIN with the message that it is not available.
 */
public class LorvaViaDdModel extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("DD");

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

    /**
     * @param notAvailable the message that a request gets while the service is not there
     */
    public LorvaViaDdModel(String notAvailable) {
        super(TRANSACTION_PREFIX);
        m_notAvailable = notAvailable;
    }

    public void setListener(LorvaViaDdModelListener listener) {
        m_listener = listener;
    }

    /** The controller hears the model from its creation (the host's onPostCreate). */
    public void registerCallbacks(LorvaViaDdModelListener listener) {
        setListener(listener);
    }

    /** Whether the authenticator's session is open, so that a request needs no PIN. */
    public boolean isSessionActive() {
        return false;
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
            listener.onGetRequestsResult(new GetRequestsAction.GetRequestsResult(notAvailable(), false, null));
        }
        return listener != null;
    }

    public boolean getRequestById(long id, LorvaViaPasswordInfo password) {
        LorvaViaDdModelListener listener = startable(password);
        if (listener != null) {
            listener.onGetRequestByIdResult2(new GetRequestByIdAction.GetRequestByIdResult(notAvailable(), false, null));
        }
        return listener != null;
    }

    public boolean getCheckById(long id, LorvaViaPasswordInfo password) {
        LorvaViaDdModelListener listener = startable(password);
        if (listener != null) {
            listener.onGetCheckByIdResult2(new GetCheckByIdAction.GetCheckByIdResult(notAvailable(), false, null, null, null));
        }
        return listener != null;
    }

    /** Authorizes (authorize) or declines request. */
    public boolean authorizeDenyRequest(boolean authorize, DdRequest request, LorvaViaPasswordInfo password) {
        LorvaViaDdModelListener listener = startable(password);
        if (listener != null) {
            listener.onAuthorizeDenyResult(new AuthorizeDenyAction.AuthorizeDenyResult(notAvailable(), false, false));
        }
        return listener != null;
    }

    private LorvaViaDdModelListener startable(LorvaViaPasswordInfo password) {
        return password != null || isSessionActive() ? m_listener : null;
    }

    private LorvaViaError notAvailable() {
        return new LorvaViaError(0, m_notAvailable);
    }
}
