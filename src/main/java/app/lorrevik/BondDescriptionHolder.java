/*
 * Hosts the bond description in an order panel by adding the bond light contract-details fragment
 * to the order edit container through the given fragment manager. A fixed tag lets a holder
 * created later find a fragment already added and skip adding it again. onUpdate refreshes the
 * panel state after the base update.
 */
package app.lorrevik;

import atws.app.R;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.ContractDetails4LightDescriptor;
import atws.shared.ui.OrderPanelBase;

public class BondDescriptionHolder extends OrderPanelBase {
    public BondDescriptionHolder(FragmentManager fragmentManager, ContractDetailsModel model, View titleView, int containerId, int headerViewId, String headerText, boolean indented) {
        super(titleView, containerId, headerViewId, headerText, indented);
        final ContractDetails4LightDescriptor descriptor = ContractDetails4LightDescriptor.BOND;
        String descriptionTag = "OrderEdit.bond_description_fragment";
        if (fragmentManager.findFragmentByTag(descriptionTag) == null) { // add the description fragment only once
            Fragment fragment = descriptor.createFragment(model);
            // commit() schedules the transaction rather than running it at once, so the tag lookup
            // finds the fragment only after the transaction has run.
            fragmentManager.beginTransaction().add(R.id.order_edit_container, fragment, descriptionTag).commit();
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        refreshState();
    }
}
