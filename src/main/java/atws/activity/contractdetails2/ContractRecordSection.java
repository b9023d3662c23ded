package atws.activity.contractdetails2;

import android.app.Activity;

import app.contract.SecurityType;

import atws.shared.persistent.SectionDescriptor;

/**
 * The subscription of the screen's own contract record (SectionDescriptor.CONTRACT_RECORD): no
 * section shows it, it keeps the record's fields subscribed while the screen is up.
 */
public class ContractRecordSection extends ContractDetailsSubscription2 {

    public ContractRecordSection(Activity activity) {
        super(activity, SectionDescriptor.CONTRACT_RECORD.getId());
    }

    @Override
    public boolean isReadyToShow() {
        // No section view to wait for: the market type is all it needs.
        return !SecurityType.isUnknownOrNull(getMarketType());
    }

    @Override
    public void onSubscribe() {
        super.updateRecordSubscription(false);
    }

    @Override
    public void attachSection(ContractDetailsActivity2 activity) {
        // No section view belongs to the record.
    }
}
