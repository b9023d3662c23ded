/*
 * Binds a contract-details subscription to the margin section's key. It attaches itself to the
 * matching section of a ContractDetailsActivity2 and, on subscribe, binds that section into the
 * section set before updating the record subscription.
 */
package atws.activity.contractdetails2;

import app.contract.SecurityType;

import android.app.Activity;

import utils.Logger;

public class ContractDetailsSectionSubscription extends ContractDetailsSubscription2 {

    public ContractDetailsSectionSubscription(Activity activity) {
        super(activity, atws.shared.persistent.SectionDescriptor.MARGIN_SECTION.getKey());
    }

    @Override
    public boolean isReadyToShow() {
        // Ready only when a section is attached and the market type is neither null nor unknown.
        return getSectionWrapper() != null && !SecurityType.isUnknownOrNull(getMarketType());
    }

    @Override
    public void onSubscribe() {
        getSectionSet().bind(getSectionWrapper());
        super.updateRecordSubscription(false);
    }

    @Override
    public void attachSection(ContractDetailsActivity2 activity) {
        BaseCdSectionWrapper section = findSection(activity);
        // When no section matches, the activity is finished and an error is logged, but the null
        // section is still stored below.
        if (section == null) {
            activity.finish();
            Logger.error("No section wrapper for section subscription, id=" + getSectionId());
        }
        setSectionWrapper(section);
    }

    @Override
    public void attachToActivity(Activity activity) {
        attachSection((ContractDetailsActivity2) activity);
    }
}
