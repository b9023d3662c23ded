package account;

import java.util.ArrayList;
import java.util.List;

/** The accounts under an allocation (an advisor's group, profile or model): each by its key (account code) and its name. */
public class SubAccountList {
    private SubAccountList() {
    }

    public static class SubAccount {
        private final String m_key;
        private final String m_name;

        public SubAccount(String key, String name) {
            m_key = key;
            m_name = name;
        }

        public String getKey() {
            return m_key;
        }

        public String getName() {
            return m_name;
        }
    }

    /** The sub accounts of an account: none for a plain account. */
    public static List<SubAccount> of(Account account) {
        List<SubAccount> out = new ArrayList<>();
        for (Account child : AllocationDataHolder.getChildAccounts(account)) {
            out.add(new SubAccount(child.code(), child.getDisplayName()));
        }
        return out;
    }
}
