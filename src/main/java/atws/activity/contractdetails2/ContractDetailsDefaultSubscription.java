/*
 * Section subscription for the default section, which binds its wrapper to the section set on
 * resume. It is ready to show only once the activity has attached a section wrapper and a known
 * market type has been set. updateLiveOrders in ContractDetailsSubscription sets that market type
 * for every section.
 */
package atws.activity.contractdetails2;

import app.contract.SecurityType;

import android.app.Activity;

import atws.shared.persistent.SectionDescriptor;

import utils.Logger;

/**
 * Section subscription for the {@link SectionDescriptor#DEFAULT} section.
 */
public class ContractDetailsDefaultSubscription extends ContractDetailsSubscription2 {

    public ContractDetailsDefaultSubscription(Activity activity) {
        super(activity, SectionDescriptor.DEFAULT.getId());
    }

    @Override
    public boolean isReadyToShow() {
        return getSectionWrapper() != null && !SecurityType.isUnknownOrNull(getMarketType());
    }

    @Override
    public void onResume() {
        getSectionSet().bind(getSectionWrapper());
        super.updateRecordSubscription(false);
    }

    @Override
    public void attachSection(ContractDetailsActivity2 activity) {
        BaseCdSectionWrapper section = findSection(activity);
        // With no matching section the screen is finished and the error is logged, but the wrapper
        // is still set, to null.
        if (section == null) {
            activity.finish();
            Logger.err("No section wrapper for section subscription, id=" + getSectionId());
        }
        setSectionWrapper(section);
    }

    @Override
    public void attachToActivity(Activity activity) {
        attachSection((ContractDetailsActivity2) activity);

    }

}
