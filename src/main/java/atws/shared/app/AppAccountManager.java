package atws.shared.app;

import account.Account;
import account.AllocationDataHolder;

import atws.shared.activity.orders.OrderSubscriptionLogic;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import orders.OrderRulesResponse;

import utils.OptionalValue;

/**
 * The account that orders go to when the user has several (an advisor's or a multi-account
 * login): the account the user chose (the stored group) when the order rules allow it, and the
 * other accounts that the account sheet offers. The manager is there only while the session has
 * more than one account.
 */
public final class AppAccountManager {
    /** No account of the user's choice for the rules. */
    public static final AccountData EMPTY_ACCOUNT_DATA = new AccountData(null, Collections.emptyList(), false);

    private static final AppAccountManager s_instance = new AppAccountManager();

    private volatile Account m_chosen;

    /** What an order's account sheet starts from. */
    public static final class AccountData {
        private final Account m_account;
        private final List m_secondaryAccounts;
        private final boolean m_cancellable;

        public AccountData(Account account, List secondaryAccounts, boolean cancellable) {
            m_account = account;
            m_secondaryAccounts = secondaryAccounts;
            m_cancellable = cancellable;
        }

        /** The user's account for the order, or null. */
        public Account getAccount() {
            return m_account;
        }

        /** Its code, or null. */
        public String account() {
            return m_account != null ? m_account.code() : null;
        }

        /** The accounts that the rules allow besides the primary ones (the groups). */
        public List getSecondaryAccounts() {
            return m_secondaryAccounts;
        }

        public List accounts() {
            return m_secondaryAccounts;
        }

        /** The sheet may close without a choice: an account is set already. */
        public boolean isCancellable() {
            return m_cancellable;
        }

        public boolean isCancelable() {
            return m_cancellable;
        }
    }

    private AppAccountManager() {
    }

    /** The manager, while the session has more than one account. */
    public static Optional<AppAccountManager> instance() {
        return isAvailable() ? Optional.of(s_instance) : Optional.empty();
    }

    public static Optional<AppAccountManager> current() {
        return instance();
    }

    public static Optional<AppAccountManager> instanceOptional() {
        return instance();
    }

    public static AppAccountManager getInstance() {
        return s_instance;
    }

    private static boolean isAvailable() {
        return !AllocationDataHolder.instance().isSingleAccount();
    }

    /** Runs the action with the manager while the session has more than one account. */
    public void ifAvailable(Consumer<AppAccountManager> action) {
        if (isAvailable()) {
            action.accept(this);
        }
    }

    /** Reads the user's chosen account (the stored group) again. */
    public void refresh() {
        PersistentState settings = UserPersistentStorage.getStorageApi();
        m_chosen = settings != null ? AllocationDataHolder.findAccount(settings.getLastUsedAllocation()) : null;
    }

    /** The user's account when the rules (an OrderRulesResponse, or none) allow it, and the rules' other accounts. */
    public AccountData getAccountData(OptionalValue rules) {
        OrderRulesResponse response = (OrderRulesResponse) rules.orElse(null);
        if (m_chosen == null) {
            refresh();
        }
        Account chosen = m_chosen;
        boolean allowed = chosen != null && OrderSubscriptionLogic.getPrimaryAllocationAccounts(response).contains(chosen);
        return new AccountData(allowed ? chosen : null, OrderSubscriptionLogic.getSecondaryAllocationAccounts(response), allowed);
    }

    /** As getAccountData; when the user has no allowed account, no account, not cancellable, with the rules' other accounts. */
    public AccountData getDefaultAccountData(OptionalValue rules) {
        AccountData data = getAccountData(rules);
        return data.getAccount() != null ? data : new AccountData(null, data.getSecondaryAccounts(), false);
    }
}
