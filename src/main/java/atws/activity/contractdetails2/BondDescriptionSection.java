/*
 * Defines the bond contract-details section keyed "bond_description". It gives the base section
 * BondDataField's extended description list when expanded and the reduced description list when
 * collapsed.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;

import resources.ResourceStrings;

import android.view.ViewGroup;

import atws.activity.contractdetails.BondDataField;

import java.util.List;

public class BondDescriptionSection extends BondDataCdSection {

    public BondDescriptionSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super("bond_description", container, host, contract, ResourceStrings.getString(R.string.C_T_PANEL_HIGH_LEVEL_BOND_DESCRIPTION));
    }

    @Override
    public List getExpandedFields() {
        // Both lists are built with a null argument; BondDataField decides what that argument
        // selects.
        return BondDataField.descriptionSectionExtendedList(null);
    }

    @Override
    public List getCollapsedFields() {
        return BondDataField.descriptionSectionReducedList(null);
    }
}
