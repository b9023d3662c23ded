package atws.activity.contractselector

/**
 * A row of the contract selector's list. The item type's id is the list's view type.
 */
interface IContractSelectorItem {
    val id: String

    fun getItemType(): ItemType

    enum class ItemType(val id: Int) {
        SELECTABLE_CONTRACT(0)
    }
}
