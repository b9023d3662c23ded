/*
 * Shows an account chooser that hides itself when its adapter has no accounts, and settles the
 * selection on a sub-level account. When the current account is missing from the adapter, it falls
 * back to the registry's pending account and then to the adapter's first item. It then goes one
 * level down to the first child or first sub-allocation. The nested holder takes its allocations
 * from AllocationDataHolder, marks the dialog to list sub-accounts, and does not open the dialog
 * when the list is empty.
 */
package atws.shared.ui.component;

import common.StringUtils;

import account.Account;
import account.AllocationDataHolder;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import atws.shared.account.ExpandableAllocationDisplayMode;
import atws.shared.account.ExpandableAllocationExtras;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import java.util.List;

import utils.Logger;

/**
 * A view with the account and allocations chooser that shows a list of subaccount allocations.
 */
public class SubAllocationChooserView extends AccountChoicerView {

  public SubAllocationChooserView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  @Override
  public void updateState() {
    super.updateState();
    BaseUIUtil.setVisibleOrGone(this, adapter().getCount() > 0);
  }

  @Override
  public void updateAdapterSelection() {
    AccountAdapter adapter = adapter();
    Account selectedAccount = currentAccount();
    // Fallback order: the current account, then the pending account, then item 0, which is
    // assigned inside the log call's arguments. With an empty adapter, the pending account,
    // possibly null, is passed to setAccount and nothing is selected.
    if (adapter != null && (selectedAccount == null || adapter.getPosition(selectedAccount) < 0)) {
      selectedAccount = ControlRegistry.getInstance().getPendingAccount();
      if (selectedAccount == null || adapter.getPosition(selectedAccount) < 0) {
        if (adapter.getCount() > 0) {
          Logger.logError(String.format("SubAllocationChooserView.updateAdapterSelection: %s is outside of %s, selecting %s", selectedAccount, adapter.items(), selectedAccount = (Account) adapter.getItem(0)), true);
        } else {
          chooserHolder().setAccount(selectedAccount);
        }
      }
    }
    // Re-checks membership, so an account taken from the pending fallback or the empty-adapter
    // path never reaches selectAccount.
    if (selectedAccount == null || adapter == null || adapter.getPosition(selectedAccount) < 0) {
      return;
    }
    // Goes down only one level, and children win over sub-allocations; for example, an account
    // with children [A1, A2] selects A1.
    Account sub = selectedAccount;
    if (selectedAccount.hasChildren()) {
      sub = (Account) selectedAccount.children().get(0);
    } else if (selectedAccount.hasSubAllocations()) {
      sub = (Account) selectedAccount.subAllocations().get(0);
    }
    if (!StringUtils.equals(selectedAccount, sub)) {
      Logger.logError(String.format("SubAllocationChooserView.updateAdapterSelection: default account %s has children, selecting first child %s", selectedAccount, sub), true);
    }

    chooserHolder().selectAccount(sub);
  }

  @Override
  public ChooserHolder createChooserHolder(Context context, View parentView) {
    return new SubAllocationAdapter(context, parentView);
  }

  @Override
  public void resetAccount() {
    chooserHolder().setAccount(null);
  }

  @Override
  public void onAccountsUpdated() {
    updateState();
  }

  public static class SubAllocationAdapter extends ChooserHolder {

    public SubAllocationAdapter(Context context, View parentView) {
      super(parentView);
    }

    @Override
    public List allocations() {
      return AllocationDataHolder.getAllocations();
    }

    @Override
    public Bundle dialogArgs() {
      Bundle res = super.dialogArgs();
      // Keeps the base arguments and adds the display mode by enum name, with extra sub-accounts
      // turned off.
      res.putString("expandable_allocation_display_mode", ExpandableAllocationDisplayMode.SECONDARY_CHOOSER_WITH_SUB_ACCOUNTS.name());
      res.putBoolean(ExpandableAllocationExtras.SHOW_EXTRA_SUBACCOUNTS, false);
      return res;
    }

    @Override
    public void showAllocationDialog() {
      // Stops the dialog from opening on a null or empty allocation list.
      if (!Logger.isNullOrEmpty(allocations())) {
        super.showAllocationDialog();
      } else {
        Logger.log("SubAllocationChooserView.showAllocationDialog: skipped due empty list");
      }
    }
  }

}
