package atws.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;

import java.util.List;

import account.Account;

import atws.shared.util.BaseUIUtil;

/** Dialog 26: how an advisor's allocation (group, profile or model) splits among its accounts. */
public final class AllocationProfileDialogs {
    private AllocationProfileDialogs() {
    }

    /** Lists the accounts of the allocation; a plain account (or none) lists itself. */
    public static Dialog createDialog(Activity activity, Account allocation) {
        StringBuilder text = new StringBuilder();
        List<Account> accounts = allocation != null ? allocation.subAllocations() : java.util.Collections.<Account>emptyList();
        for (Account account : accounts) {
            text.append(account.getDescription()).append('\n');
        }
        if (accounts.isEmpty() && allocation != null) {
            text.append(allocation.getDescription());
        }
        return BaseUIUtil.createDialogBuilder(activity)
                .setTitle(allocation != null ? allocation.getDisplayName() : null)
                .setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
