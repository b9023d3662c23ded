/*
 * Supplies the account spinner's drop-down rows: the inherited adapter builds each row view, and
 * an AccountRowHighlighter then binds that view to the account at the same position.
 */
package atws.shared.activity.orders;

import account.Account;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.ui.component.AccountRowHighlighter;

import java.util.List;

// Drop-down adapter that lets AccountRowHighlighter decorate each account row.
public class AccountDropDownAdapter extends OrderParamItemSpinner.SpinnerAdapter {
    private final AccountSelector accountSelector;
    private final AccountRowHighlighter viewBinder;
    private final Activity activity;

    public AccountDropDownAdapter(AccountSelector accountSelector, Context context, int layoutResourceId, int resource, List list, Activity activity) {
        // SpinnerAdapter is an inner class of OrderParamItemSpinner, so the given selector is
        // passed as its enclosing instance.
        accountSelector.super(context, layoutResourceId, resource, list);
        this.accountSelector = accountSelector;
        this.activity = activity;
        viewBinder = new AccountRowHighlighter(activity);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Items are cast to Account, so the list must hold only accounts.
        viewBinder.bind(view, (Account) getItem(position));
        return view;
    }
}
