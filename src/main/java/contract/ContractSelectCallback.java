package contract;

import contractdetails.ContractDetailsData;

/**
 * Takes the contracts picked on a selection screen (the option chain in selection mode): one contract, or several
 * in order.
 */
public interface ContractSelectCallback {
    void onContractSelected(ContractDetailsData data);

    void onContractsSelected(ContractDetailsData[] dataArr);
}
