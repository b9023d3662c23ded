package account;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks for the accounts under an allocation account: its sub accounts or its sub models. The
 * session's allocation data (AllocationDataHolder, filled at login) holds them, so a request is
 * answered at once: the callback hears whether the account is known, and the request's task runs
 * unless it was unregistered meanwhile.
 */
public class AllocationDataRequestManager {
    public enum RequestType { SUB_ACCOUNTS, SUB_MODELS }

    public interface RequestCallback {
        void onResult(boolean success);
    }

    private final AllocationDataHolder m_holder;
    private final Set<Runnable> m_pending = ConcurrentHashMap.newKeySet();

    public AllocationDataRequestManager(AllocationDataHolder holder) {
        m_holder = holder;
    }

    public void request(RequestType type, Account account, Runnable onData, RequestCallback callback) {
        m_pending.add(onData);
        boolean known = account != null && m_holder.find(account.code()) != null;
        callback.onResult(known);
        if (known && m_pending.remove(onData)) {
            onData.run();
        } else {
            m_pending.remove(onData);
        }
    }

    /** The task of a request won't run. */
    public void unregister(Runnable onData) {
        m_pending.remove(onData);
    }
}
