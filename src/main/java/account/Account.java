package account;

import keys.KeyBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A trading account, or an allocation group/model of advisor accounts with its sub-accounts. The
 * server sends the account list as text (see AllocationDataHolder.parsePendingAccounts).
 * An account is the key that account-scoped pages (orders, trades) are filtered by.
 */
public class Account extends KeyBase {
    /**
     * Type bits (AllocationDataHolder.getAccounts filters by them). A caller's mask names where an entry is offered, so
     * an account carries several: a plain account carries TYPE_PLAIN, 1 (the regular ticket's 209, future delivery,
     * the combo's 65), 2 (the choosers' 130, the calendar, the impact ticket), 4 (balances, omnivest) and 8 (the book
     * trader's 216). An allocation carries 64 (both tickets, the combo), a profile or model with its own bit.
     */
    public static final long TYPE_ACCOUNT = 1L;
    public static final long TYPE_PLAIN = 15L;
    public static final long TYPE_GROUP = 64L;
    public static final long TYPE_PROFILE = 256L;
    public static final long TYPE_MODEL = 512L;
    public static final long TYPE_MASTER = 16L;
    public static final long TYPE_ALL = 128L;

    /** The placeholder for "no account". */
    public static final Account EMPTY = new Account("", null, 0L, "");
    public static final Account NONE = EMPTY;
    /** The entry that stands for all accounts of an advisor. */
    public static final Account ALL_ACCOUNTS = new Account("All", "All Accounts", TYPE_ALL, "");
    /** The entry that stands for the default account of the session. */
    public static final Account DEFAULT = new Account("Default", "Default", TYPE_ACCOUNT, "");

    private final String m_code;
    private final String m_alias;
    private final long m_type;
    private final String m_flags;
    private final List<Account> m_children = new ArrayList<>();
    private Account m_parent;
    private String m_nonTaxableFrom;

    /**
     * @param flags letters: D disabled, R read-only, N new, P has positions, E IBKR EU, C cash
     *     quantity, Q percent quantity, T tax lots, X FX conversion, M manual order cancel time
     *     required, A anonymous, B closing all positions shows the NYBA alert
     */
    public Account(String code, String alias, long type, String flags) {
        super(code != null ? code : "");
        m_code = code != null ? code : "";
        m_alias = alias;
        m_type = type;
        m_flags = flags != null ? flags : "";
    }

    public Account(String code) {
        this(code, null, TYPE_ACCOUNT, "");
    }

    // ---- static checks

    public static boolean isNull(Account a) {
        return a == null;
    }

    public static boolean isEmpty(Account a) {
        return a == null || a.m_code.isEmpty();
    }

    public static boolean isNullOrEmpty(Account a) {
        return isEmpty(a);
    }

    /** One of the entries that stand for no real account (EMPTY, ALL_ACCOUNTS, DEFAULT). */
    public static boolean isPlaceholder(Account a) {
        return a == EMPTY || a == ALL_ACCOUNTS || a == DEFAULT;
    }

    public static boolean isPredefinedName(String name) {
        return name != null && (name.equals(ALL_ACCOUNTS.m_code) || name.equals(DEFAULT.m_code));
    }

    public static boolean isValidAccount(Account a) {
        return !isEmpty(a) && !isPlaceholder(a);
    }

    public static boolean isEligible(Account a) {
        return isValidAccount(a) && a.isEligibleAccount();
    }

    public static boolean canViewSummary(Account a) {
        return isValidAccount(a) && !a.isAllocation();
    }

    /** A read-only account (flag R): no orders go from it. */
    public static boolean isRestricted(Account a) {
        return a != null && a.hasFlag('R');
    }

    public static boolean isIbkrEuAccount(Account a) {
        return a != null && a.hasFlag('E');
    }

    /** An account of the demo session (the demo environment's accounts hold no real money). */
    public static boolean isDemo(Account a) {
        return a != null && environment.Environment.isDemo();
    }

    /** An account that holds something (positions or cash): there is money in it. */
    public static boolean isFunded(Account a) {
        return a != null && a.hasPositions();
    }

    public static boolean supportsFxConversion(Account a) {
        return a != null && a.hasFlag('X');
    }

    public static boolean requiresManualCancelTime(Account a) {
        return a != null && a.isManualCancelTimeRequired();
    }

    public static boolean isManualCancelTimeAllowed(Account a) {
        return requiresManualCancelTime(a);
    }

    /** Whether the account with this code needs a manual cancel time (looked up in the session's list). */
    public static boolean needsManualCancelTime(String code) {
        return requiresManualCancelTime(AllocationDataHolder.findAccount(code));
    }

    // ---- fields

    private boolean hasFlag(char c) {
        return m_flags.indexOf(c) >= 0;
    }

    public String code() { return m_code; }
    public String getAccountCode() { return m_code; }
    public String accountId() { return m_code; }
    public String getAccountId() { return m_code; }
    public String getId() { return m_code; }
    public String getNumber() { return m_code; }
    public String getName() { return m_code; }
    /** The code sent for orders: the group name of an allocation, else the account code. */
    public String getAccountOrGroup() { return m_code; }
    public String getAlias() { return m_alias; }
    public String getDisplayName() { return m_alias != null && !m_alias.isEmpty() ? m_alias : m_code; }
    public String getLabel() { return getDisplayName(); }
    @Override public String getTitle() { return getDisplayName(); }
    public String getDescription() { return m_alias != null && !m_alias.isEmpty() ? m_alias + " (" + m_code + ")" : m_code; }
    public AccountInfo getInfo() { return new AccountInfo(m_code, isOfType(TYPE_MASTER), hasFlag('B')); }
    public AccountInfo getAccountInfo() { return getInfo(); }
    public long getType() { return m_type; }
    public boolean isOfType(long mask) { return (m_type & mask) != 0; }

    public boolean isAllocation() { return isOfType(TYPE_GROUP | TYPE_PROFILE | TYPE_MODEL); }

    /** A financial advisor's master account (its sub-accounts trade under it). */
    public boolean isFa() { return isOfType(TYPE_MASTER); }

    /** An advisor's entry: the master account, all accounts, or an allocation of them. */
    public boolean isAdvisor() { return isAggregated(); }

    public boolean isDemo() { return isDemo(this); }
    /** Several accounts' data together (all accounts, a group, profile or model, a master). */
    public boolean isAggregated() { return isOfType(TYPE_ALL | TYPE_MASTER) || isAllocation(); }

    public AllocationDetailsHolder.AllocationType getAllocationType() {
        return isOfType(TYPE_MODEL) ? AllocationDetailsHolder.AllocationType.MODEL
                : isOfType(TYPE_PROFILE) ? AllocationDetailsHolder.AllocationType.PROFILE
                : isOfType(TYPE_GROUP) ? AllocationDetailsHolder.AllocationType.GROUP
                : AllocationDetailsHolder.AllocationType.ACCOUNT;
    }

    /** The code of the allocation (group, profile or model) that the account is or belongs to. */
    public String getAllocation() {
        Account allocation = isAllocation() ? this : m_parent;
        return allocation != null ? allocation.m_code : null;
    }
    public Account getParent() { return m_parent; }

    void addChild(Account child) {
        m_children.add(child);
        child.m_parent = this;
    }

    /** The account's details the server sent with it: the date from which its orders are non-taxable (none: null). */
    public Details accountDetails() { return new Details(m_nonTaxableFrom); }

    void setNonTaxableFrom(String date) { m_nonTaxableFrom = date; }

    public static class Details {
        private final String m_nonTaxableFrom;

        public Details(String nonTaxableFrom) { m_nonTaxableFrom = nonTaxableFrom; }

        public String nonTaxableFromDate() { return m_nonTaxableFrom; }
    }

    public List<Account> children() { return Collections.unmodifiableList(m_children); }
    public List<Account> subAllocations() { return children(); }
    public boolean hasChildren() { return !m_children.isEmpty(); }
    public boolean hasSubAllocations() { return hasChildren(); }

    /** As a page's key an account stands for all the page shows (the session's account, or all accounts): no selection. */
    @Override public boolean isActive() { return false; }

    public boolean isEnabled() { return !hasFlag('D'); }
    public boolean isReadOnly() { return hasFlag('R'); }
    public boolean isNew() { return hasFlag('N'); }
    public boolean hasPositions() { return hasFlag('P'); }
    public boolean isAnonymous() { return hasFlag('A'); }
    public boolean isSelectable() { return isEnabled() && !isPlaceholder(this); }
    public boolean isEligibleAccount() { return isEnabled() && !isReadOnly(); }
    public boolean isValid() { return isValidAccount(this); }
    public boolean isTaxlotEligible() { return hasFlag('T'); }
    public boolean supportsCashQuantity() { return hasFlag('C'); }
    public boolean supportsPercentQuantity() { return hasFlag('Q') || isAllocation(); }
    public boolean isManualCancelTimeRequired() { return hasFlag('M'); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Account && ((Account) o).m_code.equals(m_code);
    }

    @Override
    public int hashCode() {
        return m_code.hashCode();
    }

    @Override
    public String toString() {
        return m_code;
    }
}
