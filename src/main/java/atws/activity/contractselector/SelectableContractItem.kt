/*
 * An immutable row for one contract, holding its id, selection flag and display fields, typed as a
 * selectable contract.
 */
package atws.activity.contractselector

data class SelectableContractItem(
    override val id: String,
    val isSelected: Boolean,
    val symbol: String?,
    val exchange: String?,
    val companyName: String?,
) : IContractSelectorItem {

    override fun getItemType(): IContractSelectorItem.ItemType = IContractSelectorItem.ItemType.SELECTABLE_CONTRACT
}
