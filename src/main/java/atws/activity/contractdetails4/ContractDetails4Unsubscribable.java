/*
 * Declares one callback, cancelLearnMoreRequest; the contract details 4 subscription implements
 * it.
 */
package atws.activity.contractdetails4;

public interface ContractDetails4Unsubscribable {

    void cancelLearnMoreRequest();

}
