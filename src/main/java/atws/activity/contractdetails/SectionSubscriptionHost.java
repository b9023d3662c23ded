/*
 * Lets a section ask its host to create a subscription from a section descriptor and add it at a
 * given index.
 */
package atws.activity.contractdetails;

import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.shared.activity.base.BaseSubscription;

public interface SectionSubscriptionHost {
    BaseSubscription createSubscription(ContractDetails4SectionDescriptor section);
    void addSubscription(BaseSubscription subscription, int index);
}
