/*
 * Lens settings web-app fragment that tracks the selected account and passes changes on. Its
 * listener is registered with ControlRegistry on start and removed on destroy. A selection reaches
 * accountSelected only when it is a real account whose id differs from the last one forwarded. The
 * subscription type depends on the lens: FIN gets a FinLensSettingsSubscription, and any other
 * lens gets an ImpLensSubscription.
 */
package atws.impact.lens;

import account.Account;
import account.AccountSelectionListener;

import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.lens.settings.BaseLensSettingsWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import control.ControlRegistry;

import lens.LensSettingsSubscription;
import common.StringUtils;
import finlens.FinLensSettingsSubscription;
import implens.ImpLensSubscription;

public class ImpactLensSettingsWebAppFragment extends BaseLensSettingsWebAppFragment<LensSettingsSubscription> {
    /**
     * Id of the last account forwarded; null until the first non-null account arrives.
     */
    public String selectedAccountId;

    /**
     * Kept as a single instance, so the object removed in onDestroy is the same one added in
     * onStartGuarded.
     */
    public final AccountSelectionListener accountListener = (selectedAccount) -> onAccountSelected(selectedAccount);

    public static ImpactLensSettingsWebAppFragment newInstance(Bundle args) {
        ImpactLensSettingsWebAppFragment fragment = new ImpactLensSettingsWebAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final boolean shouldShowToolbar() {
        return true;
    }

    public final void onAccountSelected(Account selectedAccount) {
        // Example: selecting account A twice in a row forwards it once. An account that
        // Account.isNull reports as null is ignored and leaves the stored id unchanged.
        if (!Account.isNull(selectedAccount) && !StringUtils.equals(selectedAccountId, selectedAccount.getAccountId()) )  {
            selectedAccountId = selectedAccount.getAccountId();

            accountSelected(selectedAccount);
        }
    }

    @Override
    public void onStartGuarded() {
        super.onStartGuarded();
        if (shouldShowToolbar()) {
            // shouldShowToolbar is final and true, so the listener is always added here and removed
            // in onDestroy.
            ControlRegistry.getInstance().addAccountListener(accountListener);
        }
    }

    @Override
    public LensSettingsSubscription createSubscription(BaseSubscription.SubscriptionKey s, WebAppContext v) {
        return getLens() == Lens.FIN ? new FinLensSettingsSubscription(s, v) : new ImpLensSubscription(s, v);
    }

    @Override
    public void onDestroy() {
        if (shouldShowToolbar()) {
            ControlRegistry.getInstance().removeAccountListener(accountListener);
        }
        super.onDestroy();
    }

    @Override public String getFragmentName() { return "ImpactLensSettingsWebAppFragment"; }
}
