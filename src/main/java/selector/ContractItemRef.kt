package selector

import atws.activity.contractselector.SelectableContractItem

/**
 * A row held by reference, so that the maps that share it see its replacements.
 */
class ContractItemRef(var item: SelectableContractItem)
