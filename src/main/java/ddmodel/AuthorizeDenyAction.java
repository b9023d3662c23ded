package ddmodel;

import atws.lorvavia.LorvaViaError;

/**
 * Authorizes or declines a direct debit request, signed with the authenticator's PIN.
 */
public final class AuthorizeDenyAction {

    private AuthorizeDenyAction() {
    }

    /**
     * Completed: the service took the decision at once; else it is pending on the service's side.
     */
    public static class AuthorizeDenyResult extends LorvaViaDdModel.DdResult {
        private final boolean m_completed;

        public AuthorizeDenyResult(LorvaViaError error, boolean sessionInvalid, boolean completed) {
            super(error, sessionInvalid);
            m_completed = completed;
        }

        public boolean isCompleted() {
            return m_completed;
        }
    }
}
