package ibkeymodel;

import atws.lorvavia.LorvaViaError;

/**
 * The base of an IB Key flow's model: the flow's transaction prefix (its requests' keys start
 * with it) and the result type of its requests.
 */
public abstract class AccountInfo {

    private final String m_transactionPrefix;

    protected AccountInfo(String transactionPrefix) {
        m_transactionPrefix = transactionPrefix;
    }

    public String getTransactionPrefix() {
        return m_transactionPrefix;
    }

    /**
     * The transaction prefix of a flow named name.
     */
    public static String makePrefix(String name) {
        return "IBKEY_" + name + "_";
    }

    public static String buildKey(String name) {
        return makePrefix(name);
    }

    /**
     * The answer to one of the flow's requests: done, or the error that stopped it.
     */
    public static class Result {
        private final LorvaViaError m_error;

        public Result(LorvaViaError error) {
            m_error = error;
        }

        public boolean hasError() {
            return m_error != null;
        }

        public LorvaViaError getError() {
            return m_error;
        }
    }
}
