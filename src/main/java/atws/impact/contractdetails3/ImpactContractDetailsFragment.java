/*
 * Extends contract details with an Impact header, an account-change fan-out and a refresh hook.
 * The account listener is registered in onRestoreHook and removed in onBeforeDestroy; on each
 * change it forwards the new account to every section fragment. initHeader binds the legal button,
 * methodology help and disclosure views, and refreshContent then shows or hides them by the
 * record's eligibility. Coming back from a REFRESH request sends a JSON refresh action to the
 * section found under the impact screener key.
 */
package atws.impact.contractdetails3;

import atws.app.R;
import contractdetails.ContractDetailsView;

import account.Account;
import account.AccountSelectionListener;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import atws.impact.legal.ImpactLegalActivity;
import atws.shared.persistent.ScreenerCriteriaStore;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;
import atws.shared.util.RequestCodes;
import atws.shared.util.UserSettings;

import control.ControlRegistry;

import java.util.List;

public class ImpactContractDetailsFragment extends ContractDetailsFragment {
    public TextView methodologyText;
    public View methodologyLayout;

    /**
     * Kept in a final field so the same instance is passed to add and remove; a new lambda at
     * removal would not match the registered one.
     */
    public final AccountSelectionListener accountListener = account -> onAccountUpdated(account);

    public final void sendRefreshAction() {
        // The lookup can return null when no section matches that key, and then nothing is sent.
        ContractDetailsView bondHighlightFragment = ImpactContractDetailsFragment.this.getSectionFragment(ScreenerCriteriaStore.forKey("impact"));
        if (bondHighlightFragment != null) {
            bondHighlightFragment.onNameChanged("{\"action\":\"refresh\"}");
        }
    }

    private void onAccountUpdated(Account newAccount) {
        for (ContractDetailsView sectionView : (List<ContractDetailsView>) getSectionFragments()) {
            sectionView.onAccountChanged(newAccount);
        }
    }

    @Override
    public String getLogTag() {
        return "ImpactContractDetailsFragment";
    }

    @Override
    public void onBeforeDestroy() {
        ControlRegistry.getInstance().removeAccountListener(accountListener);
        super.onBeforeDestroy();
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        // Eligible records show both methodology views, and all other records hide them.
        boolean isEligible = getRecord().isEligible();
        BaseUIUtil.setVisibleOrGone(this.methodologyText, isEligible);
        BaseUIUtil.setVisibleOrGone(this.methodologyLayout, isEligible);
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        ControlRegistry.getInstance().addAccountListener(accountListener);
    }

    public final void onLegalClicked(android.view.View view) {
        Intent intent = new Intent(getContext(), ImpactLegalActivity.class);
        startActivity(intent);
    }


    @Override
    public void initHeader(View view) {
        // 0 is View.VISIBLE. requireViewById throws if any of these ids is missing from the header
        // view.
        view.setVisibility(0);
        view.requireViewById(R.id.chartExchangeInfoButton).setOnClickListener(clickedView -> onLegalClicked(clickedView));
        UserSettings.setHelpText(view.requireViewById(R.id.methodology_button), "impact_methodology", R.string.IMPACT_METHODOLOGY);
        this.methodologyText = (TextView) view.requireViewById(R.id.methodologyText);
        this.methodologyLayout = view.requireViewById(R.id.methodologyLayout);
        RecordUtils.setDisclosureLink(this.methodologyText);
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and super is not called for any code.
        if (requestCode == RequestCodes.REFRESH) {
            sendRefreshAction();
        }
    }
}
