/*
 * Hosts a contract details screen whose main fragment depends on app type: the GlobalTrader
 * fragment or the Impact one, both given the intent extras as arguments. Privacy toggling, toggle
 * updates and back handling go to that fragment by casting getMainFragment(), so the main fragment
 * must be a ContractDetailsFragment. The title comes from the contract description carried in the
 * intent, and the custom title is enabled before the content is created.
 */
package atws.impact.contractdetails3;

import android.os.Bundle;

import atws.activity.base.FragmentHostActivity;
import atws.global.contractdetails3.GTContractDetailsFragment;
import atws.shared.util.RecordUtils;

import control.AppType;

public class ContractDetailsActivity3 extends FragmentHostActivity {
    @Override
    public boolean usesDefaultTitle() {
        return false;
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        // Called before super so the custom title is already active when the base class builds the
        // content.
        enableCustomTitle();
        super.onCreateContent(bundle);
    }

    @Override
    public ContractDetailsFragment createMainFragment() {
        ContractDetailsFragment fragment = null;
        if (AppType.globalTrader()) {
            fragment = new GTContractDetailsFragment();
        } else {
            fragment = new ImpactContractDetailsFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean supportsPrivacyMode() {
        return true;
    }

    @Override
    public boolean shouldInitFragments() {
        return false;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean showsPrivacyToggle() {
        return true;
    }

    @Override
    public void togglePrivacyMode() {
        ((ContractDetailsFragment) getMainFragment()).applyPrivacyMode(this);
    }

    @Override
    public String getNavigationTitle() {
        return RecordUtils.getContractDescription(getIntent());
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the fragment's panel is enabled, back is consumed here without being passed on;
        // this method does not ask the fragment to close the panel.
        if (!((ContractDetailsFragment) getMainFragment()).isPanelEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void updatePrivacyToggles(boolean isGearMenuToggles) {
        ((ContractDetailsFragment) getMainFragment()).updatePrivacyToggles(isGearMenuToggles, this);
    }
}
