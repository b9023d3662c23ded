package ddmodel;

import atws.lorvavia.LorvaViaError;

/**
 * Fetches the accounts with their direct debit requests and deposited checks: the types asked
 * (flags: 1 direct debit, 2 checks) and at most limit entries.
 */
public final class GetRequestsAction {

    private GetRequestsAction() {
    }

    public static class GetRequestsResult extends LorvaViaDdModel.DdResult {
        private final DdAccount[] m_accounts;

        public GetRequestsResult(LorvaViaError error, boolean sessionInvalid, DdAccount[] accounts) {
            super(error, sessionInvalid);
            m_accounts = accounts;
        }

        public DdAccount[] getAccounts() {
            return m_accounts;
        }
    }
}
