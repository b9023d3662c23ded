package clarification;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.shared.activity.base.BaseSubscription;

import subscription.SectionSubscription;

/**
 * The subscription of the contract details section that shows the contract's clarification (a
 * crypto contract's notes): the section's record, as every section subscription keeps it.
 */
public class ClarificationSubscription extends SectionSubscription {

    public ClarificationSubscription(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic logic,
                                     ContractDetailsModel model, ContractDetails4SectionDescriptor sectionDescriptor) {
        super(key, logic, model, sectionDescriptor);
    }

    @Override
    public String subscriptionName() {
        return "ContractDetails4ClarificationSectionSubscription";
    }
}
