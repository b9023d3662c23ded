/*
 * Keeps an account screen tied to the selected account and, when the session supports allocations,
 * walks that account's allocation tree with chained requests. onSubscribe registers
 * accountSelectedListener and requests allocations for the current account, and every later
 * account change cancels pending work and starts again. Each AllocationSubscription records itself
 * in subAccounts or subModels under its account and sends its request while it is being
 * constructed. When a sub-accounts subscription runs, it starts both request kinds for each child
 * account. Once both maps are empty, the fragment's choosers are refreshed. The class also tracks
 * the selected chooser and an account name saved per chooser.
 */
package atws.activity.account;

import common.StringUtils;

import account.Account;
import account.AccountListener;
import account.AccountSelectionListener;
import account.AllocationDataRequestManager;
import account.AllocationDetailsHolder;

import android.app.Activity;

import app.attrs.SubscriptionManager;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

import control.ControlRegistry;

import chooser.ChooserHolder;

import model.AccountModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import utils.ContractPredicate;
import utils.Logger;
import utils.StringList;

public class AccountSubscription extends BaseSubscription {

    /**
     * Built in the constructor and handed to the fragment's account chooser in bindFragment, so
     * each pick the user makes goes through applyAccountSelection.
     */
    public final AccountSelectionListener selectionListener;
    /**
     * Maps a ChooserHolder to the account name saved while it was the host's current chooser; read
     * back by getAccountName and indexOfAccount.
     */
    public HashMap accountNameByKey = new HashMap();
    /**
     * Pending sub-account requests keyed by Account, each value being the AllocationSubscription
     * that owns the request. An entry is added in that subscription's constructor, removed when it
     * runs or fails, and all entries are dropped by cancelRequests. When this map and subModels
     * are both empty, no request is outstanding and the fragment is refreshed.
     */
    public final Map subAccounts = new HashMap();
    /**
     * Pending sub-model requests, kept under the same rules as subAccounts.
     */
    public final Map subModels = new HashMap();
    /**
     * Registered in onSubscribe and removed in onUnsubscribe. On each account change it restarts
     * the allocation walk for the new account and then refreshes the choosers.
     */
    public final AccountListener accountSelectedListener = new AccountListener() {
        @Override
        public void accountSelected(Account acct) {
            requestAllocations(acct);
            refreshFragment();
        }
    };
    public ChooserHolder selectedItem;
    public AccountModel host;

    /**
     * Adds itself to SubscriptionManager as soon as it is constructed, so registration does not
     * wait for the first subscribe.
     */
    public AccountSubscription(BaseSubscription.SubscriptionKey subscriptionKey, AccountModel hostFragment) {
        super(subscriptionKey);
        selectionListener = account -> applyAccountSelection(account);
        host = hostFragment;
        SubscriptionManager.addSubscription(this);
    }

    /**
     * Requests the sub-models of one account. Its fetchChildren does nothing, so when it runs it
     * starts no further requests and only clears its own entry.
     */
    public class SubModelsSubscription extends AllocationSubscription {
        public SubModelsSubscription(Account account) {
            super(account);
        }

        @Override
        public void fetchChildren() {
        }

        @Override
        public Map getRequestMap() {
            return getSubModels(AccountSubscription.this);
        }

        @Override
        public AllocationDataRequestManager.RequestType getRequestType() {
            return AllocationDataRequestManager.RequestType.SUB_MODELS;
        }
    }

    /**
     * Requests the sub-accounts of one account. This is the only kind that fans out: when it runs,
     * it starts both request kinds for every child account of its account.
     */
    public class SubAccountsSubscription extends AllocationSubscription {
        public SubAccountsSubscription(Account account) {
            super(account);
        }

        @Override
        public void fetchChildren() {
            // Each check skips a child that already has a request of that kind pending. Example:
            // account A with children B and C starts SubModels(B), SubAccounts(B), SubModels(C)
            // and SubAccounts(C), which adds four map entries before A's own entry is removed.
            List subAccounts = controlOf().getAllocationHolder().getChildAccounts(account);
            for (Iterator iterator = subAccounts.iterator(); iterator.hasNext(); ) {
                Account subAcctAccount = (Account) iterator.next();
                if (!getSubModels(AccountSubscription.this).containsKey(subAcctAccount))
                    new SubModelsSubscription(subAcctAccount);
                if (!getSubAccounts(AccountSubscription.this).containsKey(subAcctAccount))
                    new SubAccountsSubscription(subAcctAccount);
            }

        }

        @Override
        public Map getRequestMap() {
            return getSubAccounts(AccountSubscription.this);
        }

        @Override
        public AllocationDataRequestManager.RequestType getRequestType() {
            return AllocationDataRequestManager.RequestType.SUB_ACCOUNTS;
        }
    }

    /**
     * One pending allocation request for a single account; subclasses choose the request type, the
     * map that tracks it and what happens to child accounts.
     */
    public abstract class AllocationSubscription implements Runnable {

        public void requestData() {
            // A null account sends nothing, but the constructor has already put a null-keyed entry
            // into the request map.
            if (account == null) {
                Logger.error(".AccountSubscription.requestSubAllocations failed since Account is null.");
                return;
            }

            // Passes itself as the Runnable to the request manager. On failure the entry is
            // removed and unregistered here, and if nothing else is pending the fragment is
            // refreshed. A successful result needs no work in this callback.
            controlOf().getAllocationHolder().getRequestManager().request(getRequestType(), account, this, new AllocationDataRequestManager.RequestCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!success) {
                        getRequestMap().remove(account);
                        AllocationSubscription.this.unregisterRequest();
                        if (getSubAccounts(AccountSubscription.this).isEmpty() && getSubModels(AccountSubscription.this).isEmpty())
                            updateFragment(AccountSubscription.this);
                    }
                }
            });
        }

        /**
         * fetchChildren must run before this subscription removes its own entry. That way child
         * requests are already in the maps when the emptiness check runs, and the refresh waits
         * for the whole tree instead of firing after the first level.
         */
        @Override
        public void run() {
            fetchChildren();
            getRequestMap().remove(account);
            unregisterRequest();
            if (getSubAccounts(AccountSubscription.this).isEmpty() && getSubModels(AccountSubscription.this).isEmpty())
                updateFragment(AccountSubscription.this);
        }

        public final void unregisterRequest() {
            controlOf().getAllocationHolder().getRequestManager().unregister(this);
        }

        public abstract AllocationDataRequestManager.RequestType getRequestType();

        public abstract void fetchChildren();

        public abstract Map getRequestMap();

        @Override
        public String toString() {
            return "AccountSubscription.requestSubAllocations-" + account;
        }

        /**
         * Key of this subscription's entry in its request map; it may be null, a case requestData
         * checks for.
         */
        public final Account account;

        public AllocationSubscription(Account acct) {
            account = acct;
            // registers itself as pending and starts the request right away
            getRequestMap().put(account, this);
            // The map entry must exist before the request is sent; otherwise a failure callback
            // that ran during request would remove nothing and leave a stale entry.
            requestData();
        }
    }

    /**
     * Empty hook called from initActivity with the activity cast to BaseActivity.
     */
    public void onActivityInit(BaseActivity activity) {
    }

    public void onActivityBound(BaseActivity activity) {
    }

    @Override
    public void initFragment(ActivityCallbacks hostFragment) {
        ((AccountFragment) hostFragment).initFromSubscription();
    }

    /**
     * Sets up the table before giving the chooser the selection listener and the pending account
     * to show.
     */
    @Override
    public void bindFragment(ActivityCallbacks hostFragment) {
        AccountFragment fragment = (AccountFragment) hostFragment;
        fragment.setupTable();
        fragment.updateAccountChooser(selectionListener, getControl().getPendingAccount());
    }

    @Override
    public void initActivity(Activity activity) {
        onActivityInit((BaseActivity) activity);
    }

    @Override
    public void bindActivity(Activity activity) {
        onActivityBound((BaseActivity) activity);
    }

    /**
     * The selected chooser is read from the host before host.subscribe. The listener is registered
     * before the first request, so account changes that follow restart the walk; a null current
     * account requests nothing.
     */
    @Override
    public void onSubscribe() {
        selectedItem = host.getSelectedChooser();
        host.subscribe();
        ControlRegistry control = getControl();
        control.addAccountListener(accountSelectedListener);
        requestAllocations(control.getCurrentAccount());
    }

    @Override
    public void onUnsubscribe() {
        host.unsubscribe();
        ControlRegistry control = getControl();
        control.removeAccountListener(accountSelectedListener);
        cancelRequests();
    }

    public static void updateFragment(AccountSubscription subscription) {
        subscription.refreshFragment();
    }

    /**
     * Does nothing unless the session supports allocations. Otherwise it unregisters every pending
     * request of both kinds and clears both maps, without refreshing the fragment.
     */
    public final void cancelRequests() {
        ControlRegistry control = getControl();
        if (control.getSessionTracker().supportsAllocations()) {
            for (Iterator iterator = subAccounts.values().iterator(); iterator.hasNext(); ) {
                AllocationSubscription subscription = (AllocationSubscription) iterator.next();
                subscription.unregisterRequest();
            }
            for (Iterator iterator = subModels.values().iterator(); iterator.hasNext(); ) {
                AllocationSubscription subscription = (AllocationSubscription) iterator.next();
                subscription.unregisterRequest();
            }
            subAccounts.clear();
            subModels.clear();
        }
    }

    /**
     * Compares by identity, so the host is told only when a different ChooserHolder object is
     * passed.
     */
    public void setSelectedItem(ChooserHolder chooser) {
        if (chooser != selectedItem) {
            selectedItem = chooser;
            host.setSelectedChooser(chooser);
        }
    }

    /**
     * Does nothing while no fragment is attached.
     */
    public final void refreshFragment() {
        ActivityCallbacks activityCallbacks = getFragment();
        if (activityCallbacks != null)
            ((AccountFragment) activityCallbacks).refreshChoosers();
    }

    /**
     * Finds the position of the chooser's saved account name among the host's visible account
     * keys. A null key list, no saved name or a negative search result all give 0. Example: keys
     * [X, Y, Z] and saved name Y give 1, while a name not in the list gives 0.
     */
    public int indexOfAccount(ChooserHolder tabHolder) {
        String curAcctKey = getAccountName(tabHolder);
        StringList visibileAcctKeys = host.getAccountKeys();
        int idx = 0;
        if (visibileAcctKeys != null && curAcctKey != null)
            idx = visibileAcctKeys.findIndex(new ContractPredicate() {
                @Override
                public boolean accept(Object o) {
                    return curAcctKey.equals(o);
                }
            });
        if (idx < 0)
            idx = 0;
        return idx;
    }

    /**
     * Returns null when no name was saved for that chooser.
     */
    public String getAccountName(ChooserHolder chooser) {
        return (String) accountNameByKey.get(chooser);
    }

    /**
     * Replaces any name saved earlier for the host's current chooser.
     */
    public void saveAccountName(String name) {
        accountNameByKey.put(host.getCurrentChooser(), name);
    }

    /**
     * With a null account, or a session without allocation support, nothing happens and pending
     * requests stay as they are. Otherwise everything pending is cancelled, and only accounts
     * whose allocation type is not MODEL start new sub-account and sub-model requests. A MODEL
     * account therefore leaves both maps empty.
     */
    public void requestAllocations(Account account) {
        if (account != null) {
            ControlRegistry control = getControl();
            if (control.getSessionTracker().supportsAllocations()) {
                cancelRequests();
                if (!account.getAllocationType().equals(AllocationDetailsHolder.AllocationType.MODEL)) {
                    new SubAccountsSubscription(account);
                    new SubModelsSubscription(account);
                }
            }
        }
    }

    private static ControlRegistry getControl() {
        return ControlRegistry.getInstance();
    }

    /**
     * A change only updates the pending account. It resubscribes when a pending account already
     * existed, so the very first selection does not trigger a resubscribe.
     */
    private void applyAccountSelection(Account selected) {
        Account current = getControl().getPendingAccount();
        if (!StringUtils.areEqual(selected, current)) {
            getControl().setPendingAccount(selected);
            if (current != null) {
                resubscribe();
            }
        }
    }

    /**
     * Static accessors through which the inner subscription classes reach the outer instance's
     * maps and the registry.
     */
    public static Map getSubAccounts(AccountSubscription a) {
        return a.subAccounts;
    }

    public static Map getSubModels(AccountSubscription a) {
        return a.subModels;
    }

    public static ControlRegistry controlOf() {
        return getControl();
    }

    public AccountModel getHost() {
        return host;
    }
}
