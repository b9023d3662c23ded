package selection

import atws.activity.contractselector.ContractSelectorType
import atws.activity.contractselector.SelectableContractItem
import selector.WatchlistSelection

/**
 * What the contract selector shows: the visible rows, whether all of them are selected, and the
 * selection made (set once the user confirms, until the screen has handled it).
 */
data class ContractSelectorState(
    val items: List<SelectableContractItem>,
    val type: ContractSelectorType,
    val allSelected: Boolean,
    var selection: WatchlistSelection?
) {
    val selectorType: ContractSelectorType
        get() = type

    val addToWatchlistRequest: WatchlistSelection?
        get() = selection
}
