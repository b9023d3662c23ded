package atws.global.contractdetails3;

import atws.impact.contractdetails3.ContractDetailsFragment;

/** The contract details 3 page of the global trader flavour: the page with its sections, without the Impact header. */
public class GTContractDetailsFragment extends ContractDetailsFragment {
}
