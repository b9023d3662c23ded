/*
 * Base for fragments that wrap one child web-app fragment under an account selector. At view
 * creation it reuses the child stored under the tag childWebappFragment or adds a new one. It then
 * writes the selected account's allocation and whether account changes are allowed into the
 * child's arguments. Most page callbacks, such as menu, title, dialogs, navigation, back, layout
 * and intents, go to the child when it exists and otherwise to the base class or interface
 * default. A chosen account flows through resolveAccount into the AccountSubscription, then to the
 * child, then to onAccountApplied. The subscription also holds a live flag for whether the chooser
 * is enabled.
 */
package atws.activity.melneno.restapiwebapp.common;

import atws.app.R;
import account.Account;
import account.AccountSelectionListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import atws.activity.base.BaseFragment;
import atws.activity.base.BaseFragmentLogic;
import atws.activity.base.IAccountChooserProvider;
import atws.activity.main.RootContainerActivity;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.WebAppContext;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import utils.Logger;
import utils.OptionalValue;

public abstract class BaseContainerForWebAppWithAccountSelector<ChildFragmentType extends WebDrivenFragment<?>>
        extends BaseFragment<BaseContainerForWebAppWithAccountSelector.AccountSubscription> implements ConfigMenuListener, RootContainerActivity.RootFragmentCallbacks, IAccountChooserProvider {

    /**
     * Created once from a method reference, so getAccountListener always returns the same instance
     * and registering and removing it match.
     */
    public final AccountSelectionListener m_accountListener = this::onAccountSelected;

    /**
     * Null until onViewCreatedGuarded runs, which is why the delegating methods check it.
     */
    public ChildFragmentType childFragment;

    @Override
    public void onCreateGuarded2(Bundle bundle) {
        // The subscription is created at creation time so getSelectedAccount and the account
        // listener can find it later.
        getOrCreateSubscription2();
    }

    public boolean isAccountChangeAllowed() {
        return true;
    }

    /** The fragment's lifecycle logic: a container may give its own (createCallbacks). */
    @Override
    public BaseFragmentLogic createLifecycleHelper() {
        return createCallbacks();
    }

    public BaseFragmentLogic createCallbacks() {
        // Default hook: subclasses needing their own lifecycle logic override this; otherwise the
        // base helper is used.
        return super.createLifecycleHelper();
    }

    @Override
    public AccountSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... objArr) {
        return new AccountSubscription(key);
    }

    @Override
    public boolean isMenuEnabled() {
        // An enabled selector alone enables the menu. Otherwise the child decides, or the
        // interface default does when there is no child.
        return isSelectorEnabled() || (childFragment != null ? childFragment.isMenuEnabled() : RootContainerActivity.RootFragmentCallbacks.super.isMenuEnabled());
    }

    /**
     * Also decides getPrivacyModeState.
     */
    public abstract boolean isSelectorEnabled();

    public abstract ChildFragmentType createChildFragment();

    @Override
    public View createViewGuarded(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedBundle) {
        View rootView = getRootView();
        // An existing root view is returned as it is; otherwise the layout is inflated without
        // attaching, as fragment views must be.
        return rootView == null ? layoutInflater.inflate(getLayoutId2(), viewGroup, false) : rootView;
    }

    public int getLayoutId2() {
        return R.layout.layout_container_account_selector;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle bundle) throws JSONException {
        super.onViewCreatedGuarded(view, bundle);
        // A child restored by the fragment manager is found by its tag and reused, so recreation
        // does not add a second child.
        Fragment existingChild = getChildFragmentManager().findFragmentByTag("childWebappFragment");
        if (existingChild != null) {
            childFragment = (ChildFragmentType) existingChild;
        } else {
            childFragment = createChildFragment();
            // Committing now attaches the child synchronously, even after state was saved, before
            // its arguments are written below.
            getChildFragmentManager().beginTransaction().add(getChildContainerId(), childFragment, "childWebappFragment").commitNowAllowingStateLoss();
        }
        Bundle arguments = childFragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        Account selectedAccount = getSelectedAccount();
        // The allocation is null when no account is selected. The child's existing arguments are
        // kept, and only these two keys are overwritten.
        arguments.putString("account.selected.allocation", selectedAccount != null ? selectedAccount.getAllocation() : null);
        arguments.putBoolean("account.app.change", isAccountChangeAllowed());
        childFragment.setArguments(arguments);
        // Hook for subclasses, called once the child is in place and has its arguments.
        onViewCreatedExtra(view, bundle);
    }

    public int getChildContainerId() {
        return R.id.fragment_container;
    }

    public void onViewCreatedExtra(View view, Bundle bundle) {
    }

    @Override
    public void onResumeState() {
        // Resume state goes only to the child; without one nothing happens.
        if (childFragment != null) {
            childFragment.onResumeState();
        }
    }

    public OptionalValue getChildToolbarState() {
        WebDrivenFragment childFragment = this.childFragment;
        // Empty when there is no child.
        return childFragment != null ? childFragment.getDefaultStyle() : OptionalValue.empty();
    }

    @Override
    public boolean isSearchEnabled() {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.isSearchEnabled() : super.isSearchEnabled();
    }

    /** The page menu's items are the child page's. */
    @Override
    public List configItemsList() {
        ConfigMenuListener childFragment = this.childFragment;
        return childFragment != null ? childFragment.configItemsList() : RootContainerActivity.RootFragmentCallbacks.super.configItemsList();
    }

    @Override
    public boolean isAccountSelectorShown() {
        ConfigMenuListener childFragment = this.childFragment;
        // False without a child.
        return childFragment != null && childFragment.isAccountSelectorShown();
    }

    @Override
    public boolean showsNavigation() {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.showsNavigation() : super.showsNavigation();
    }

    @Override
    public boolean isPageTitleShown() {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.isPageTitleShown() : super.isPageTitleShown();
    }

    @Override
    public boolean onPrepareActivity(FragmentActivity fragmentActivity, Bundle bundle) {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.onPrepareActivity(fragmentActivity, bundle) : super.onPrepareActivity(fragmentActivity, bundle);
    }

    @Override
    public String getTitle() {
        WebDrivenFragment childFragment = this.childFragment;
        // An empty title when there is no child.
        return childFragment != null ? childFragment.getTitle() : "";
    }

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        // This fragment's own views are searched first. The child is searched only when nothing
        // was found and the child exists.
        return (view != null || childFragment == null) ? view : childFragment.findViewById(id);
    }

    @Override
    public boolean isTabsEditable() {
        WebDrivenFragment childFragment = this.childFragment;
        // Only a child that is a main page itself knows of tab editing.
        return childFragment instanceof RootContainerActivity.RootFragmentCallbacks
                ? ((RootContainerActivity.RootFragmentCallbacks) childFragment).isTabsEditable()
                : RootContainerActivity.RootFragmentCallbacks.super.isTabsEditable();
    }

    @Override
    public boolean isTabRestricted() {
        WebDrivenFragment childFragment = this.childFragment;
        // Restricted only when a child exists and reports a restriction.
        return childFragment != null && childFragment.isTabRestricted();
    }

    @Override
    public boolean isFragmentReady() {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.isFragmentReady() : RootContainerActivity.RootFragmentCallbacks.super.isFragmentReady();
    }

    @Override
    public List getConfigMenuItems() {
        // Items are copied into a new list, which is empty when there is no child or the child
        // returns null.
        ArrayList items = new ArrayList();
        ConfigMenuListener childFragment = this.childFragment;
        List configMenuItems = childFragment != null ? childFragment.getConfigMenuItems() : null;
        if (configMenuItems != null) {
            items.addAll(configMenuItems);
        }
        return items;
    }

    @Override
    public Dialog createDialog(int id, Bundle bundle, Activity activity) {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.createDialog(id, bundle, activity) : super.createDialog(id, bundle, activity);
    }

    @Override
    public boolean onDialogResult(int requestCode, Dialog dialog, Bundle dialogData) {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.onDialogResult(requestCode, dialog, dialogData) : super.onDialogResult(requestCode, dialog, dialogData);
    }

    @Override
    public void onActivityResultHandled(int resultCode, int reqCode, Intent data) {
        // Both this fragment and the child handle the result, this one first.
        super.onActivityResultHandled(resultCode, reqCode, data);
        if (childFragment != null) {
            childFragment.onActivityResultHandled(resultCode, reqCode, data);
        }
    }

    @Override
    public void setChildrenVisible(boolean visible) {
        // Either the child or the base class sets visibility, never both.
        if (childFragment != null) {
            childFragment.setChildrenVisible(visible);
        } else {
            super.setChildrenVisible(visible);
        }
    }

    @Override
    public Boolean onNavMenuClick(View navMenuView) {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.onNavMenuClick(navMenuView) : RootContainerActivity.RootFragmentCallbacks.super.onNavMenuClick(navMenuView);
    }

    @Override
    public TwsToolbar.NavDefaultDrawable getNavDrawable(TwsToolbar twsToolbar) {
        WebDrivenFragment childFragment = this.childFragment;
        return childFragment != null ? childFragment.getNavDrawable(twsToolbar) : super.getNavDrawable(twsToolbar);
    }

    /** Back goes to the child page first; false when it had nothing to go back to. */
    public boolean handleBackPressed() {
        WebDrivenFragment childFragment = this.childFragment;
        // Without a child the result is also false.
        return childFragment != null && childFragment.handleBackPressed();
    }

    /** Whether the screen's privacy toggles are on: they follow the account selector. */
    public boolean getPrivacyModeState() {
        return isSelectorEnabled();
    }

    public final AccountSelectionListener getAccountListener() {
        return m_accountListener;
    }

    private void onAccountSelected(Account account) {
        // The account is resolved once, and that same result goes to the subscription, the child
        // and onAccountApplied, in that order.
        Account resolvedAccount = resolveAccount(account);
        AccountSubscription subscribtion = (AccountSubscription) getSubscription4();
        if (subscribtion != null) {
            subscribtion.setAccount(resolvedAccount);
        } else {
            // A missing subscription is only logged; the child and the hook are still told.
            getLogger().error(".m_accountListener can't set new account due subscription is null");
        }
        WebDrivenFragment childFragment = this.childFragment;
        if (childFragment != null) {
            childFragment.accountSelected(resolvedAccount);
        }
        onAccountApplied(resolvedAccount);
    }

    public void onAccountApplied(Account account) {
    }

    /**
     * Hook that lets subclasses map the chosen account to another one; by default it is kept.
     */
    public Account resolveAccount(Account account) {
        return account;
    }

    public List getAccountsList() {
        // A RestWebAppFragment child supplies its section items, and any other child falls back to
        // the context read from this container's arguments. The result is null when there is no
        // child or no context can be read.
        if (childFragment instanceof RestWebAppFragment) {
            return ((RestWebAppFragment<?>) childFragment).getSectionItems();
        }
        if (childFragment != null) {
            WebAppContext webAppContext = WebAppArgsReader.readContext(getArguments());
            if (webAppContext != null) {
                return webAppContext.getItems();
            }
        }
        return null;
    }

    public void forwardLayout(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (childFragment != null) {
            childFragment.onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    }

    public void forwardIntent(Intent intent) {
        if (childFragment != null) {
            childFragment.handleNewIntent(intent);
        }
    }

    public WebDrivenFragment getChildFragment() {
        return childFragment;
    }

    public Account getSelectedAccount() {
        AccountSubscription accountsubscription = (AccountSubscription) getSubscription4();
        // Examples, comparing by reference: with changes allowed, stored A and global B gives B,
        // and stored A and global A gives A. With changes not allowed, stored A and global B gives
        // A. With nothing stored, the global account is returned in every case.
        Account appSelectedAccount = accountsubscription != null ? accountsubscription.getAccount() : null;
        Account currentSelectorAccount = ControlRegistry.getInstance().getCurrentAccount();
        // When account changes are allowed, a differing globally selected account wins over the stored one
        return (!isAccountChangeAllowed() || currentSelectorAccount == appSelectedAccount) ? appSelectedAccount != null ? appSelectedAccount : currentSelectorAccount : currentSelectorAccount;
    }

    /**
     * Stores the selected account and a live Boolean flag, held in accountLiveData, for whether
     * the account chooser is enabled. Its start, stop, prepare and ready callbacks do nothing.
     */
    public static class AccountSubscription extends BaseSubscription {

        public final MutableLiveData accountLiveData;
        public Account account;

        public AccountSubscription(SubscriptionKey key) {
            super(key, true);
            // The flag starts true unless the allocation holder is read-only.
            accountLiveData = new MutableLiveData(
                    !ControlRegistry.getInstance().getAllocationHolder().isReadOnly());
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        public void onPrepare(Activity activity) {
        }

        public void onReady(Activity activity) {
        }

        public final void observeAccount(LifecycleOwner owner, Observer observer) {
            // Observers receive the Boolean enabled flag, not an Account.
            accountLiveData.observe(owner, observer);
        }

        /** The live flag is whether the account chooser is enabled. */
        public final void observeEnabledState(LifecycleOwner owner, Observer<Boolean> observer) {
            observeAccount(owner, observer);
        }

        public void setAccount(Account account) {
            // A plain field write; observers of the live flag are not told.
            this.account = account;
        }

        public void setAccountLive(boolean enabled) {
            Boolean current = (Boolean) this.accountLiveData.getValue();
            // Skips when the request equals the current flag; otherwise it stores the request,
            // forced to false while the allocation holder is read-only. For example, current true
            // and request false stores false. Current false and request true with a read-only
            // holder stores false again.
            if (Logger.isEqual(current, enabled)) {
                return;
            }
            this.accountLiveData.setValue(Boolean.valueOf(enabled && !ControlRegistry.getInstance().getAllocationHolder().isReadOnly()));
        }

        public Account getAccount() {
            return this.account;
        }
    }
}
