/*
 * Balances web-app fragment that runs as a child of a container, is retained across recreation,
 * and builds a BalancesSubscription from the subscription key and web app context. It exposes an
 * account chooser through the shared IAccountChooserProvider helpers, hides the page title and
 * search, and adds a privacy mode page to the inherited config menu.
 */
package atws.activity.melneno.restapiwebapp.balances;

import atws.app.R;
import accountbalances.BalancesSubscription;

import android.os.Bundle;

import atws.activity.base.ActionBarConfig;
import atws.activity.base.IAccountChooserProvider;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.web.WebAppContext;
import atws.util.AppUiUtil;

import control.FeatureFlags;

import java.util.List;

import org.json.JSONException;

import melneno.WebAppType;

public class BalancesWebAppFragment extends RestWebAppFragment<BalancesSubscription>
        implements ConfigMenuListener, IAccountChooserProvider {

    public boolean isContainerMode() {
        return true;
    }

    /**
     * The bundle is passed through unchanged, so the container's arguments reach the child.
     */
    public static BalancesWebAppFragment newInstance(Bundle arguments) {
        BalancesWebAppFragment fragment = new BalancesWebAppFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_account_web_page;
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    public boolean isRetainable() {
        return true;
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer_AccountSupport_SSO_JSI;
    }

    @Override
    public void onCreateGuarded2(Bundle bundle) throws JSONException {
        super.onCreateGuarded2(bundle);
        // Retaining is switched on after the base creation has run, so the instance survives
        // activity recreation.
        setRetainInstance(true);
    }

    @Override
    public boolean isAccountSelectorShown() {
        // The selector shows when the account selector flag is enabled, with true passed as its
        // default, or when extended logging is on.
        return FeatureFlags.accountSelectorFlag.isEnabled(true) || PersistentSettings.instance.isExtendedLog();
    }

    public ActionBarConfig getAccountChooserType() {
        return ActionBarConfig.ACCOUNT_CHOOSER;
    }

    @Override
    public AccountChoicerView getAccountChooser() {
        return IAccountChooserProvider.findAccountChooser(this);
    }

    @Override
    public void setAccountChooserEnabled(boolean b) {
        IAccountChooserProvider.updateAccountChooser(this, b);
    }

    @Override
    public boolean isPageTitleShown() {
        return false;
    }

    @Override
    public BalancesSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext webAppContext) {
        return new BalancesSubscription(subscriptionKey, webAppContext);
    }

    @Override
    public List getConfigMenuItems() {
        List configMenuItems = super.getConfigMenuItems();
        // The privacy mode page is appended to the inherited items, with the base activity passed
        // as a method reference.
        AppUiUtil.addPrivacyModePage(this::getBaseActivity2, configMenuItems, getLogger());
        return configMenuItems;
    }
}
