/*
 * Account field of the order entry screen that keeps a spinner of accounts and an
 * AccountChoicerHelper view showing the same selection. Both setValue and applyValue route their
 * selections through selectAccount. selectAccount stores the account in the spinner, then pushes
 * it into the choicer view and refreshes that view. Name lookups go through findValue first and
 * fall back to AllocationDataHolder.
 */
package atws.shared.activity.orders;

import account.Account;
import account.AllocationDataHolder;
import account.AllocationDetailsHolder;

import app.ids.LayoutIds2;
import app.ids.ViewIds;

import alerts.AccountProvider;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.component.AccountChoicerView;

import orders.Order;

import java.util.ArrayList;
import java.util.List;

public class AccountSelector extends OrderParamItemSpinner {

    public final AccountChoicerHelper accountChoicer;

    // Factory method

    public static AccountSelector create(Activity activity, ArrayList<Account> accounts, ViewGroup view, boolean isReadOnly) {
        AccountChoicerHelper accountChoicer = AccountChoicerHelper.create(activity, LayoutIds2.account_choicer, isReadOnly, true, null, false);
        AccountChoicerView accChoicer = accountChoicer.getChoicerView();
        accChoicer.setRefreshDelay(20L);
        accChoicer.setShowHeader(false);
        accChoicer.setShowArrow(false);
        accChoicer.refreshState();
        // The choicer is configured without header or arrow and refreshed, then attached to the
        // container that the field itself is built on.
        accountChoicer.attach(view);
        return new AccountSelector(activity, accounts, view,
                ViewIds.account_label, ViewIds.account_spinner,
                OrderEntryFieldBase2.ValueChangeListener.NO_OP, accountChoicer);
    }

    // Construction

    public AccountSelector(Activity activity, ArrayList<Account> accounts, View view, int fieldLabelId,
                           int editId, OrderEntryFieldBase2.ValueChangeListener valueChangeListener, AccountChoicerHelper accountChoicer) {
        super(activity, accounts, view, fieldLabelId, editId, valueChangeListener);
        this.accountChoicer = accountChoicer;
    }

    // Overrides

    @Override
    public void applyValue(Object value) {
        Object accountNameObj = null;
        if (value instanceof Order) {
            accountNameObj = ((Order) value).getAccount();
        } else if (value instanceof AccountProvider) {
            accountNameObj = ((AccountProvider) value).getAccount();
        }

        // Account objects are selected directly. Any other non-null value is turned into a name
        // with toString and resolved. A null account leaves the selection untouched.
        if (accountNameObj instanceof Account) {
            selectAccount((Account) accountNameObj);
        } else if (accountNameObj != null) {
            String accName = accountNameObj.toString();
            Account account = findValue(accName);
            if (account == null) {
                // When the name matches nothing in the spinner list, the allocation data is
                // searched by name, and the result is passed on without a null check.
                account = AllocationDataHolder.findAccount(accName, AllocationDetailsHolder.SearchBy.NAME);
            }
            selectAccount(account);
        }
    }

    @Override
    public SpinnerAdapter createAdapter(Activity activity, List itemList) {
        // Passing this makes the adapter an inner instance of this selector; the closed spinner
        // uses account_spinner_item with account_text holding each label.
        AccountDropDownAdapter adapter = new AccountDropDownAdapter(this, activity, LayoutIds2.account_spinner_item, ViewIds.account_text, itemList, activity);
        adapter.setDropDownViewResource(LayoutIds2.account_dropdown_item);
        return adapter;
    }

    @Override
    public String toText(Object item) {
        return toLabel((Account) item);
    }

    @Override
    public Account findValue(String key) {
        // An exact name match wins over any description match. Otherwise the first account in
        // list order whose description contains the key matches.
        for (Account account : (List<Account>) getItemList()) {
            if (account.getName().equals(key)) {
                return account;
            }
        }
        for (Account account : (List<Account>) getItemList()) {
            String description = account.getDescription();
            // contains is a case-sensitive substring test: key "IRA" matches description "Roth
            // IRA" but not "roth ira"; null descriptions are skipped.
            if (description != null && description.contains(key)) {
                return account;
            }
        }
        return null;
    }

    public String toLabel(Account item) {
        return item.getName();
    }

    // Properties

    public void selectAccount(Account account) {
        // super is needed here because this class's setValue calls selectAccount, so calling it
        // would recurse without end; the spinner is updated before the choicer view.
        super.setValue(account);
        accountChoicer.getChoicerView().setAccount(account);
        accountChoicer.getChoicerView().refreshState();
    }

    @Override
    public void setFieldEnabled(boolean enabled) {
        super.setFieldEnabled(enabled);
        if (enabled) {
            accountChoicer.enable();
        } else {
            // Disabling goes through the static helper on the choicer view, not through the helper
            // instance.
            AccountChoicerHelper.disable(accountChoicer.getChoicerView());
        }
    }

    @Override
    public void setValue(Object value) {
        // A non-Account value fails the cast with ClassCastException; null passes the cast and
        // reaches selectAccount.
        selectAccount((Account) value);
    }
}
