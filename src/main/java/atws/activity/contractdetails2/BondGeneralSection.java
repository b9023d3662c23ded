/*
 * Defines the bond contract-details section keyed "bond_general". It gives the base class
 * GENERAL_EXTENDED for the expanded state and GENERAL_REDUCED for the collapsed state.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;

import resources.ResourceStrings;

import android.view.ViewGroup;

import atws.activity.contractdetails.BondDataField;

import java.util.List;

public class BondGeneralSection extends BondDataCdSection {
    public BondGeneralSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super("bond_general", container, host, contract, ResourceStrings.getString(R.string.C_T_PANEL_HIGH_LEVEL_BOND_GENERAL));
    }

    @Override
    public List getExpandedFields() {
        // Returns the static list itself, not a new list for each call.
        return BondDataField.GENERAL_EXTENDED;
    }

    @Override
    public List getCollapsedFields() {
        return BondDataField.GENERAL_REDUCED;
    }
}
