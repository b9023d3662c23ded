package account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import control.AppType;

/**
 * The accounts of the session (control.ControlRegistry holds the one instance) and the allocation
 * groups, profiles and models of an advisor.
 *
 * The server sends accounts as text: entries separated by ';', each "code,alias,type,flags,parent,nonTaxableFrom"
 * with the trailing parts optional. type is Account's type bits (none: a plain account's, Account.TYPE_PLAIN; 64 group,
 * 16 master); flags are Account's flag letters (D disabled, R read-only, ... and
 * I for an account of the impact program); parent is the code of the group an account belongs to;
 * nonTaxableFrom is the date from which the account's orders are non-taxable.
 */
public class AllocationDataHolder {
    public enum CleanUpCommand { CLEAN_ON_DISCONNECT, CLEAN_ON_LOGOUT }

    private static volatile AllocationDataHolder s_session;

    private final List<Account> m_accounts = new CopyOnWriteArrayList<>();
    private volatile boolean m_allocationActive;
    private volatile boolean m_impactEnabled;
    private final AllocationDataRequestManager m_requestManager = new AllocationDataRequestManager(this);

    public AllocationDataHolder() {
        s_session = this;
    }

    /** The holder of the running session. */
    public static AllocationDataHolder instance() {
        AllocationDataHolder h = s_session;
        return h != null ? h : new AllocationDataHolder();
    }

    /** Parses account text (the class comment gives its form); unparsable entries are skipped. */
    public static List<Account> parseAccounts(String data) {
        List<Account> out = new ArrayList<>();
        if (data == null) {
            return out;
        }
        for (String entry : data.split(";")) {
            String[] p = entry.split(",", -1);
            if (p.length == 0 || p[0].trim().isEmpty()) {
                continue;
            }
            long type = Account.TYPE_PLAIN;
            if (p.length > 2 && !p[2].trim().isEmpty()) {
                try {
                    type = Long.parseLong(p[2].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            Account a = new Account(p[0].trim(), p.length > 1 && !p[1].trim().isEmpty() ? p[1].trim() : null, type, p.length > 3 ? p[3].trim() : "");
            String parent = p.length > 4 ? p[4].trim() : "";
            if (p.length > 5 && !p[5].trim().isEmpty()) {
                a.setNonTaxableFrom(p[5].trim());
            }
            for (Account known : out) {
                if (known.code().equals(parent)) {
                    known.addChild(a);
                }
            }
            out.add(a);
        }
        return out;
    }

    /**
     * Takes the accounts the server sent: each replaces the kept one of the same code or is added.
     * Returns the parsed accounts, for the pending-account listeners.
     */
    public List<Account> parsePendingAccounts(String data) {
        List<Account> parsed = parseAccounts(data);
        for (Account a : parsed) {
            int i = m_accounts.indexOf(a);
            if (i >= 0) {
                m_accounts.set(i, a);
            } else {
                m_accounts.add(a);
            }
            if (a.isAllocation()) {
                m_allocationActive = true;
            }
            if (a.getInfo() != null && hasImpactFlag(data, a)) {
                m_impactEnabled = true;
            }
        }
        return parsed;
    }

    private static boolean hasImpactFlag(String data, Account a) {
        for (String entry : data.split(";")) {
            String[] p = entry.split(",", -1);
            if (p[0].trim().equals(a.code()) && p.length > 3 && p[3].indexOf('I') >= 0) {
                return true;
            }
        }
        return false;
    }

    public void cleanUp(CleanUpCommand command) {
        m_accounts.clear();
        m_allocationActive = false;
        m_impactEnabled = false;
    }

    public AllocationDataRequestManager getRequestManager() {
        return m_requestManager;
    }

    public List<Account> accounts() {
        return Collections.unmodifiableList(m_accounts);
    }

    /** The accounts of the given type bits. */
    public List<Account> byType(long mask) {
        List<Account> out = new ArrayList<>();
        for (Account a : m_accounts) {
            if (a.isOfType(mask)) {
                out.add(a);
            }
        }
        return out;
    }

    public Account find(String code) {
        if (code == null) {
            return null;
        }
        for (Account a : m_accounts) {
            if (a.code().equals(code)) {
                return a;
            }
        }
        return null;
    }

    // ---- lookups on the session's holder

    public static Account findAccount(String code) {
        return instance().find(code);
    }

    public static Account findAccount(String text, AllocationDetailsHolder.SearchBy by) {
        if (by == AllocationDetailsHolder.SearchBy.NAME) {
            return getAccountByName(text);
        }
        return findAccount(text);
    }

    /** The account of the code, or the first account when there is none of that code. */
    public static Account findAccountFallback(String code) {
        Account a = findAccount(code);
        if (a == null && !instance().m_accounts.isEmpty()) {
            a = instance().m_accounts.get(0);
        }
        return a;
    }

    public static Account getAccount(String code) {
        return findAccount(code);
    }

    /** The account whose display name (alias, else code) is the given name. */
    public static Account getAccountByName(String name) {
        for (Account a : instance().m_accounts) {
            if (a.getDisplayName().equals(name) || a.code().equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** The allocation group or profile an account belongs to (the account itself when it is one). */
    public static Account forAccount(String code) {
        Account a = findAccount(code);
        return a == null ? null : a.isAllocation() || a.getParent() == null ? a : a.getParent();
    }

    public static List<Account> getAccounts(long mask) {
        return instance().byType(mask);
    }

    /** Accounts of the type bits: from the allocation text of order rules when given, else the session's. */
    public static List<Account> getAccounts(long mask, String allocationData) {
        if (allocationData == null || allocationData.isEmpty()) {
            return getAccounts(mask);
        }
        List<Account> out = new ArrayList<>();
        for (Account a : parseAccounts(allocationData)) {
            if (a.isOfType(mask)) {
                out.add(a);
            }
        }
        return out;
    }

    /** The accounts an order chooser offers: those of the list (an order's rules) of the type bits; all of them with no list. */
    public static List<Account> createChooserAccounts(long mask, List accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return getAccounts(mask);
        }
        List<Account> out = new ArrayList<>();
        for (Object a : accounts) {
            if (a instanceof Account && ((Account) a).isOfType(mask)) {
                out.add((Account) a);
            }
        }
        return out;
    }

    public static List<Account> getByType(long mask) {
        return getAccounts(mask);
    }

    /** The allocation groups, profiles and models. */
    public static List<Account> getAllocations() {
        return getAccounts(Account.TYPE_GROUP | Account.TYPE_PROFILE | Account.TYPE_MODEL);
    }

    public static List<Account> getChildAccounts(Account parent) {
        return parent == null ? Collections.<Account>emptyList() : parent.children();
    }

    /** The advisor's master account, or null for a plain account holder. */
    public static Account getMasterAccount() {
        List<Account> masters = getAccounts(Account.TYPE_MASTER);
        return masters.isEmpty() ? null : masters.get(0);
    }

    // ---- state

    public boolean isSingleAccount() {
        return byType(Account.TYPE_ACCOUNT).size() <= 1 && !m_allocationActive;
    }

    public boolean isAvailable() {
        return !m_accounts.isEmpty();
    }

    public boolean isEnabled() {
        return isAvailable();
    }

    public boolean isActive() {
        return m_allocationActive;
    }

    public boolean isAllocationActive() {
        return m_allocationActive;
    }

    public boolean isAllocationMode() {
        return m_allocationActive;
    }

    /** An advisor without trading rights on the allocations (every allocation read-only). */
    public boolean isReadOnly() {
        for (Account a : m_accounts) {
            if (!a.isReadOnly()) {
                return false;
            }
        }
        return !m_accounts.isEmpty();
    }

    /** Every account is in some allocation group. */
    public boolean isFullyAllocated() {
        for (Account a : byType(Account.TYPE_ACCOUNT)) {
            if (a.getParent() == null) {
                return false;
            }
        }
        return m_allocationActive;
    }

    /** Allocation by profile (proportional shares) rather than by group. */
    public boolean isProportional() {
        return !byType(Account.TYPE_PROFILE).isEmpty();
    }

    public boolean isAllocatedTo(Account account) {
        return account != null && account.getParent() != null;
    }

    /**
     * Whether the chooser of the mode has a choice to offer: the primary choosers need more than one
     * account, the secondary one an allocation.
     */
    public boolean isDisplayMode(atws.shared.account.ExpandableAllocationDisplayMode mode) {
        return mode == atws.shared.account.ExpandableAllocationDisplayMode.SECONDARY_CHOOSER_WITH_SUB_ACCOUNTS
                ? m_allocationActive : !isSingleAccount();
    }

    /** The chooser of the mode has a choice once the accounts of filterAccounts are left out. */
    public boolean isChooserEnabled(atws.shared.account.ExpandableAllocationDisplayMode mode, List filterAccounts) {
        if (filterAccounts == null || filterAccounts.isEmpty()) {
            return isDisplayMode(mode);
        }
        int left = 0;
        for (Account a : m_accounts) {
            if (!filterAccounts.contains(a)) {
                left++;
            }
        }
        return left > 1 && isDisplayMode(mode);
    }

    /** The impact program is on for these accounts (an account with flag I) or for the flavour. */
    public boolean isImpactEnabled() {
        return m_impactEnabled || AppType.impact();
    }
}
