package atws.activity.contractdetails2;

import atws.app.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.contractdetails.BondDataField;

import app.contract.Contract;

import control.Record;

import java.util.List;

import columns.ActionBarConfig;

/**
 * Bond data section with a collapsed and an expanded field list. fieldsExpanded picks the list and is
 * saved under the section key.
 */
public abstract class BondDataCdSection extends BaseCdSectionWrapper {

    public List collapsedFields;
    public BondDataWrapper bondDataWrapper;
    public List expandedFields;
    public boolean fieldsExpanded;
    public TextView toggleView;

    public BondDataCdSection(final String key, final ViewGroup container, final ContractDetailsHost host, final Contract contract, final String title) {
        super(key, container, host, contract, R.layout.contract_details_bond_data_section2, title);
        fieldsExpanded = false;
    }

    /**
     * isExpanded() is the section's state and fieldsExpanded is the field list's. A collapsed section
     * returns an empty config; otherwise the flags of the list currently shown.
     */
    @Override
    public ActionBarConfig createState() {
        ActionBarConfig actionBarConfig = new ActionBarConfig();
        if (isExpanded()) {
            actionBarConfig = BondDataField.createFlagsList(fieldsExpanded ? getExpandedFields() : getCollapsedFields());
        }
        return actionBarConfig;
    }

    public abstract List getCollapsedFields();

    public abstract List getExpandedFields();

    @Override
    public void bindData(final Object dataTree) {
        // The lists are cached here. onContentCreated reads collapsedFields, so bindData must run
        // before it.
        this.collapsedFields = getCollapsedFields();
        this.expandedFields = getExpandedFields();
    }

    @Override
    public void onContentCreated() {
        // Always starts with the collapsed list. restoreState later rebuilds it from the saved
        // flag.
        this.bondDataWrapper = new BondDataWrapper(this.getHost().getActivity3(), this.getView(), this.collapsedFields, BondDataWrapper.DataType.VALUE_TYPE);
        (this.toggleView = (TextView) this.getView().findViewById(2131431348)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BondDataCdSection.this.fieldsExpanded = !BondDataCdSection.this.fieldsExpanded;
                refreshSection(true);
            }
        });
    }

    @Override
    public void onRecordUpdated(final Record record) {
        BondDataWrapper bondDataWrapper = this.bondDataWrapper;
        if (bondDataWrapper != null) {
            bondDataWrapper.bindRows(record);
        }
    }

    /**
     * Rebuilds the wrapper for the current list, swaps the toggle label and rebinds the host
     * record. The controller is told only when notifyController is true; restoreState passes false.
     */
    public final void refreshSection(final boolean notifyController) {
        this.bondDataWrapper = new BondDataWrapper(this.getHost().getActivity3(), this.getView(), fieldsExpanded ? expandedFields : collapsedFields, BondDataWrapper.DataType.VALUE_TYPE);
        toggleView.setText((!fieldsExpanded ? 2132085841 : 2132085838));
        if (notifyController && this.getController() != null) {
            this.getController().onSectionStateChanged(this);
        }
        this.onRecordUpdated(this.getHost().getRecord());
    }

    @Override
    public void restoreState(final Bundle bundle) {
        // A missing key restores the collapsed list.
        this.fieldsExpanded = bundle.getBoolean(this.getKey(), false);
        this.refreshSection(false);
    }

    @Override
    public void saveState(final Bundle bundle) {
        bundle.putBoolean(this.getKey(), this.fieldsExpanded);
    }

}
