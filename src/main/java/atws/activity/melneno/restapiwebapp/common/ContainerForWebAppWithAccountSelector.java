/*
 * Hosts a web-driven child fragment beneath an account chooser and keeps the chooser, the selected
 * account and the account listener in step with each other. onViewCreatedExtra subscribes to the
 * account observable, whose Boolean values drive setAccountChooserEnabled, and builds the chooser
 * when isSelectorEnabled2 is true. initAccountChooser then sets the selection and registers the
 * account listener, and onPostCreate undoes that registration under the same conditions. Chooser
 * methods share the choicerHelper field and return early once clearRootView has nulled it. Account
 * selection is resolved against getAllocationMask, falling back to Account.ALL_ACCOUNTS or the
 * first managed account.
 */
package atws.activity.melneno.restapiwebapp.common;

import atws.app.R;
import account.Account;
import account.AllocationDataHolder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.WebDrivenFragment;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import java.util.List;

public abstract class ContainerForWebAppWithAccountSelector<ChildFragmentType extends WebDrivenFragment<?>> extends BaseContainerForWebAppWithAccountSelector<ChildFragmentType> {

    public AccountChoicerHelper choicerHelper;
    public AccountChoicerView accountChoicerView;

    /**
     * Adds the helper's container to the wrapper at full width and content height, and shows the
     * login-type watermark only when isLoginTypeWatermarkShown is true. A missing choicer view
     * only logs a warning, and the container is still added.
     */
    private void setupAccountChooser(View fragmentContainer) {
        FrameLayout choicerContainer = fragmentContainer.findViewById(R.id.account_chooser_container_wrapper);
        AccountChoicerHelper chooserHelper = AccountChoicerHelper.create(fragmentContainer.getContext());
        AccountChoicerView accountChoicerView = chooserHelper.getChoicerView();
        if (accountChoicerView != null) { // defensive
            accountChoicerView.setAllocationMask(getAllocationMask());
            accountChoicerView.setSelectable(true);
        } else {
            getLogger().warning(".setupAccountChooser can't setup choicer view. View not found");
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        choicerContainer.addView(chooserHelper.getContainer(), layoutParams);
        chooserHelper.getView().requireViewById(R.id.login_type_watermark_wrapper).setVisibility(isLoginTypeWatermarkShown() ? View.VISIBLE : View.GONE);
        // The field is assigned last; initAccountChooser, setAccountChooserEnabled and
        // isSelectorEnabled all stay inert until it is set.
        choicerHelper = chooserHelper;
    }

    /**
     * 130 sets both bits that getSelectedAccount tests: 130 = 0x80 | 2.
     */
    public long getAllocationMask() {
        return 130L;
    }

    /**
     * Gates building the chooser in onViewCreatedExtra and removing the chooser-view listener in
     * onPostCreate.
     */
    public boolean isSelectorEnabled2() {
        return true;
    }

    /**
     * Reads isAccountChangeAllowed once, so the listener goes to the chooser view or to
     * ControlRegistry, and never to both.
     */
    public final void initAccountChooser() {
        boolean isAccountChangeAllowed = isAccountChangeAllowed();
        Account selectedAccount = getSelectedAccount();
        AccountChoicerHelper choicerHelper = this.choicerHelper;
        if (choicerHelper != null) {
            AccountChoicerView accountChoicerView = choicerHelper.getChoicerView();
            if (accountChoicerView != null) {
                accountChoicerView.setAccountChangeAllowed(isAccountChangeAllowed);
                accountChoicerView.setSelectedAccount(selectedAccount);
                choicerHelper.refresh();
                if (!isAccountChangeAllowed) {
                    // When change is not allowed, the listener is attached to the chooser view
                    // instead; onPostCreate removes it from there.
                    accountChoicerView.addAccountListener(getAccountListener());
                }
                // This is the only assignment of the field, so getAccountChooser returns null
                // until a choicer view has been found here.
                this.accountChoicerView = accountChoicerView;
            } else {
                getLogger().warning(".initAccountChooser can't setup choicer view. View not found");
            }
        }
        // Registered even when choicerHelper is null; onPostCreate removes it when
        // isAccountChangeAllowed is still true.
        if (isAccountChangeAllowed) {
            ControlRegistry.getInstance().addAccountListener(getAccountListener());
        }
    }

    /**
     * Does nothing before setup or after clearRootView. The account must be non-null, since equals
     * is called on it.
     */
    public final void updateSelectedAccount(Account account) {
        AccountChoicerHelper choicerHelper = this.choicerHelper;
        if (choicerHelper == null) {
            return;
        }
        AccountChoicerView chooserView = choicerHelper.getChoicerView();
        if (chooserView != null) {
            // Refreshes only when the account differs from the one already shown, which avoids a
            // redundant refresh.
            if (!account.equals(chooserView.getSelectedAccount())) {
                chooserView.setSelectedAccount(account);
                this.choicerHelper.refresh();
            }
        }
    }

    @Override
    public AccountChoicerView getAccountChooser() {
        return accountChoicerView;
    }

    /**
     * Equivalent to allRequiredDataReceived || isSelectorEnabled(): true once all data has
     * arrived, otherwise whatever the chooser's enabled state is.
     */
    public void applyActivityState(boolean allRequiredDataReceived) {
        BaseActivity baseActivity = getBaseActivity2();
        if (baseActivity != null) {
            baseActivity.updatePrivacyToggles(allRequiredDataReceived ? allRequiredDataReceived : isSelectorEnabled());
        }
    }

    @Override
    public void clearRootView() {
        // Dropping the helper first makes later chooser calls return early instead of touching a
        // discarded view.
        choicerHelper = null;
        super.clearRootView();
    }

    /**
     * Mirrors initAccountChooser: it cleans up the helper and removes the listener from wherever
     * isAccountChangeAllowed placed it, before calling super.
     */
    @Override
    public void onPostCreate() {
        AccountChoicerHelper choicerHelper = this.choicerHelper;
        if ((choicerHelper != null)) {
            choicerHelper.cleanup();
            if (isSelectorEnabled2() && !isAccountChangeAllowed()) {
                // remove AccountListener if it has been set for the selector
                AccountChoicerView choicer = choicerHelper.getChoicerView();
                if (choicer != null) {
                    choicer.removeAccountListener(getAccountListener());
                }
            }
        }
        if (isAccountChangeAllowed()) {
            ControlRegistry.getInstance().removeAccountListener(getAccountListener());
        }
        super.onPostCreate();
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        if (childFragment != null) {
            initAccountChooser();
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public Account getSelectedAccount() {
        Account account = super.getSelectedAccount();
        boolean selectable = account != null && isSelectable(account);
        if (selectable) {
            return account;
        } else {
            long mask = getAllocationMask();
            //noinspection ConstantConditions
            if ((mask & 0x80L) > 0) {
                return Account.ALL_ACCOUNTS;
            } else if ((mask & 2L) > 0) {
                List<Account> managed = AllocationDataHolder.getAccounts(2L);
                Account managedSel = managed.isEmpty() ? null : managed.get(0);
                if (managedSel != null) {
                    return managedSel;
                }
            }
        }
        return account;
    }

    @Override
    public Account resolveAccount(Account account) {
        List<Account> allowedAccounts = AllocationDataHolder.getAccounts(getAllocationMask());
        Account preSelected = getSelectedAccount();
        return allowedAccounts.contains(account) ? account : preSelected != null ? preSelected : super.resolveAccount(account);
    }

    /**
     * Hook used by getSelectedAccount; by default it defers to the account's own flag.
     */
    public boolean isSelectable(Account it) {
        return it.isSelectable();
    }

    @Override
    public void setAccountChooserEnabled(boolean isEnabled) {
        View view = getView();
        AccountChoicerHelper chooserHelper = this.choicerHelper;
        if (view != null && chooserHelper != null) {
            if (isEnabled) {
                // the selector is only shown when there is more than one account to choose from
                List<Account> managed = AllocationDataHolder.getAccounts(getAllocationMask() & ~0x80L);
                isEnabled = managed.size() > 1;
            }
            View chooserContainer = view.findViewById(R.id.account_chooser_container);
            chooserHelper.setEnabled(isEnabled);
            BaseUIUtil.setVisible(chooserContainer, isEnabled);
        } else {
            getLogger().warning(".showOrHideAccountSelector can't show/hide account selector");
        }
    }

    @Override
    public boolean isSelectorEnabled() {
        AccountChoicerHelper chooserHelper = this.choicerHelper;
        return chooserHelper != null && chooserHelper.isEnabled();
    }

    @Override
    public void onAccountApplied(Account it) {
        // The chooser update goes through runOnUi instead of running inside the callback.
        runOnUi(() -> updateSelectedAccount(it));
    }

    @Override
    public void onViewCreatedExtra(View v, Bundle savedInstanceState) {
        super.onViewCreatedExtra(v, savedInstanceState);
        ((BaseContainerForWebAppWithAccountSelector.AccountSubscription) getOrCreateSubscription2()).observeAccount(getViewLifecycleOwner(), (Observer<Boolean>) this::setAccountChooserEnabled);
        if (isSelectorEnabled2()) {
            setupAccountChooser(v);
        }
    }
}
