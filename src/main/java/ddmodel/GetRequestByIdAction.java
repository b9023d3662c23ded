package ddmodel;

import atws.lorvavia.LorvaViaError;

/**
 * Fetches one direct debit request by its id from the authenticator's service.
 */
public final class GetRequestByIdAction {

    private GetRequestByIdAction() {
    }

    /**
     * A direct debit request as the service sends it: who asks (title, description), how much, when,
     * its state, the accounts it names and the requests it comes with.
     */
    public static class RequestData {
        public static final int STATE_PENDING = 0;
        public static final int STATE_AUTHORIZED = 1;
        public static final int STATE_DECLINED = 2;

        public final long id;
        public final String title;
        public final String description;
        public final double amount;
        public final String currency;
        public final long date;
        public final int state;
        public final String status;
        public final String[] accounts;
        public final RequestData[] requests;

        public RequestData(long id, String title, String description, double amount, String currency, long date, int state,
                           String status, String[] accounts, RequestData[] requests) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.amount = amount;
            this.currency = currency;
            this.date = date;
            this.state = state;
            this.status = status;
            this.accounts = accounts != null ? accounts : new String[0];
            this.requests = requests != null ? requests : new RequestData[0];
        }

        public String getTitle() {
            return title;
        }
    }

    public static class GetRequestByIdResult extends LorvaViaDdModel.DdResult {
        private final RequestData m_requestData;

        public GetRequestByIdResult(LorvaViaError error, boolean sessionInvalid, RequestData requestData) {
            super(error, sessionInvalid);
            m_requestData = requestData;
        }

        public RequestData getRequestData() {
            return m_requestData;
        }
    }
}
