/*
 * Abstract container fragment that puts an account selector on every toolbar of its host and keeps
 * it in step with account changes. After view creation, and again on every callback show,
 * refreshAccountToolbars disposes the old bindings, builds one AllocationSheet per toolbar and
 * ties their enabled state to the account subscription. Show also registers the account listener
 * with ControlRegistry, and onDestroy removes it before disposing the bindings. Subclasses supply
 * the child web-app fragment.
 */
package atws.impact.lens;

import account.AccountSelectionListener;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragmentActivity;
import atws.activity.base.BaseFragmentLogic;
import atws.activity.base.ActivityCallbacks;
import atws.activity.main.RootContainerActivity;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import atws.shared.account.oe2.AccountToolbarBinding;
import atws.shared.account.oe2.AllocationSheet;
import atws.shared.activity.base.ActivityMask;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.web.UrlChecker;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import atws.shared.web.WebAppUtils;

public abstract class ImpactContainerForWebAppWithAccountSelector<ChildFragmentType extends RestWebAppFragment<?>> extends BaseContainerForWebAppWithAccountSelector<ChildFragmentType> implements RootContainerActivity.RootFragmentCallbacks {
    /**
     * Bindings created by refreshAccountToolbars; they are disposed on each refresh and on
     * destroy, and read by setAccountChooserEnabled and isSelectorEnabled.
     */
    public final List<AccountToolbarBinding> toolbarSelectors = new ArrayList<>();
    public class AccountSelectedCallback extends BaseFragmentLogic {
        public AccountSelectedCallback(ActivityCallbacks f, ActivityMask v) {
            super(f, v);
        }

        @Override
        public void show(boolean showingForFirstTime) {
            super.show(showingForFirstTime);
            // Each show rebuilds the selectors from the host's current toolbars, using the outer
            // container rather than this callback.
            refreshSelector(ImpactContainerForWebAppWithAccountSelector.this);
            if (isAccountChangeAllowed()) {
                ControlRegistry.getInstance().addAccountListener(selectedAccountOf(ImpactContainerForWebAppWithAccountSelector.this));
            }
        }
    }

    @Override
    public final boolean isAccountChangeAllowed() {
        return true;
    }

    @Override
    public BaseFragmentLogic createCallbacks() {
        return new AccountSelectedCallback(this, getNavigator());
    }

    public class PreloadAccountCallback extends AccountSelectedCallback {
        public PreloadAccountCallback(ActivityCallbacks f, ActivityMask v) {
            super(f, v);
        }

        @Override
        public void show(boolean showingForFirstTime) {
            // Preloading runs before the inherited show, so it comes before the selector refresh
            // and the listener registration.
            WebAppUtils.preload(getHostCallbacks());
            super.show(showingForFirstTime);
        }
    }

    public static void refreshSelector(ImpactContainerForWebAppWithAccountSelector fragment) {
        fragment.refreshAccountToolbars();
    }

    public static AccountSelectionListener selectedAccountOf(ImpactContainerForWebAppWithAccountSelector fragment) {
        return fragment.getAccountListener();
    }

    public final void refreshAccountToolbars() {
        for (AccountToolbarBinding binding : toolbarSelectors) {
            binding.dispose();
        }
        toolbarSelectors.clear();

        BaseActivity baseActivity = getBaseActivity2();
        if (baseActivity == null) {
            // A refresh needs a host activity; without one it fails at once instead of building no
            // selectors.
            throw new IllegalStateException("Activity is null in onResumeGuarded!");
        }

        for (TwsToolbar toolbar : (List<TwsToolbar>) baseActivity.getToolbars()) {
            // Each toolbar gets its own AllocationSheet over the current accounts list; the last
            // flag is true exactly when allowsBack is false.
            toolbarSelectors.add(new AllocationSheet(baseActivity, toolbar, getAccountsList(), !allowsBack()));
        }

        ((BaseContainerForWebAppWithAccountSelector.AccountSubscription)getOrCreateSubscription2()).observeEnabledState(getViewLifecycleOwner(),this::setAccountChooserEnabled);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        refreshAccountToolbars();
    }

    @Override
    public final void onStartGuarded() {
        super.onStartGuarded();
    }

    @Override
    public final void onStopGuarded() {
        super.onStopGuarded();
    }

    @Override
    public BaseFragmentActivity.ToolbarBehavior getToolbarBehavior() {
        // The alpha toolbar is used when UrlChecker reports it for the current accounts list;
        // otherwise the inherited behaviour applies.
        return UrlChecker.usesAlphaToolbar(getAccountsList()) ? BaseFragmentActivity.ToolbarBehavior.ALPHA : super.getToolbarBehavior();
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy runs, which pairs with the add made in
        // show.
        if (isAccountChangeAllowed()) {
            ControlRegistry.getInstance().removeAccountListener(getAccountListener());
        }

        super.onDestroy();

        for (AccountToolbarBinding binding : toolbarSelectors) {
            binding.dispose();
        }
        toolbarSelectors.clear();
    }

    @Override
    public AccountChoicerView getAccountChooser() {
        // Returns null because account choosing goes through the toolbar AllocationSheets, not an
        // AccountChoicerView.
        return null;
    }

    @Override
    public void setAccountChooserEnabled(boolean enabled) {
        // Each binding is marked disabled when enabled is false, then redrawn; the subscription
        // observer set up in refreshAccountToolbars calls this.
        for (AccountToolbarBinding binding : toolbarSelectors) {
            binding.setDisabled(!enabled);
            binding.updateView();
        }
    }

    @Override
    public boolean isSelectorEnabled() {
        // Returns true at the first active binding; an empty list, as before the first refresh or
        // after destroy, gives false.
        for (AccountToolbarBinding binding : toolbarSelectors) {
            if (binding.isActive()) {
                return true;
            }
        }
        return false;
    }


}
