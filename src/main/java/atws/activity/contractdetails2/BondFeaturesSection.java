/*
 * Shows a bond's boolean feature flags in a contract-details section. bindData loads the fixed
 * FEATURES list. bindHeader inflates the values container and finds the features view and the
 * no-information label. onContentCreated wraps the content view in a boolean-type BondDataWrapper
 * over that list. On each record update the section shows the feature rows if any row is true, or
 * the label otherwise, and it is clickable only in the first case.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;

import resources.ResourceStrings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.contractdetails.BondDataField;
import atws.shared.util.BaseUIUtil;

import control.Record;

import java.util.List;

import columns.ActionBarConfig;

public class BondFeaturesSection extends BaseCdSectionWrapper {
    public List features;
    public BondDataWrapper dataWrapper;
    public View featuresView;
    public View infoView;

    public BondFeaturesSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super("bond_features", container, host, contract, R.layout.cd_features_section_content, ResourceStrings.getString(R.string.C_T_PANEL_HIGH_LEVEL_BOND_FEATURES));
    }

    @Override
    public ActionBarConfig createState() {
        // Reads features, which stays null until bindData assigns it.
        return BondDataField.createFlagsList(features);
    }

    @Override
    public void bindData(Object data) {
        this.features = BondDataField.FEATURES;
    }

    @Override
    public View bindHeader(String title) {
        View headerView = super.bindHeader(title);
        ViewGroup container = (ViewGroup) headerView.findViewById(R.id.detailsContainer);
        LayoutInflater.from(headerView.getContext()).inflate(R.layout.cd_features_values_container, container);
        featuresView = container.findViewById(R.id.features);
        infoView = headerView.findViewById(R.id.noInformationLabel);
        return headerView;
    }

    @Override
    public void onContentCreated() {
        // The wrapper takes the list that features refers to at this moment, so it sees the rows
        // only if bindData has already run.
        dataWrapper = new BondDataWrapper(getHost().getActivity3(), getView(), this.features, BondDataWrapper.DataType.BOOLEAN_TYPE);
    }

    @Override
    public void onRecordUpdated(Record record) {
        boolean hasInfo = dataWrapper.hasTrueRow(record);
        // The two visibility calls always get opposite values, so the features view and the
        // fallback label are never shown together.
        BaseUIUtil.setVisibleOrGone(featuresView, hasInfo);
        BaseUIUtil.setVisibleOrGone(infoView, !hasInfo);
        setClickable(hasInfo);

        if (hasInfo && dataWrapper != null) {
            dataWrapper.bindRows(record);
        }
    }
}
