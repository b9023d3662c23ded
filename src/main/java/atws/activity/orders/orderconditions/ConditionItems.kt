package atws.activity.orders.orderconditions

import androidx.recyclerview.widget.DiffUtil
import orders.conditioncell.ConditionCellBehavior

/**
 * The conditions list's header: it names how the conditions combine (its selector: the first or
 * the second option, all or any) and whether the order's conditions may change.
 */
data class HeaderConditionItem(
    private val id: String,
    val allowExtendedHoursOption: Boolean,
    val canBeModified: Boolean,
    val isPageLoading: Boolean,
    val isOptionSelected: Boolean = false
) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.HEADER

    override fun getId(): String = id

    /** Conditions that can't be changed: the header names the trigger and its selector stays off. */
    fun isPrimary(): Boolean = !canBeModified

    /** The second option is chosen. */
    fun isSecondary(): Boolean = isOptionSelected

    fun isEnabledSelector(): Boolean = !isPageLoading
}

/** A notice line of the conditions list (why conditional cancel or outside hours does not apply). */
data class InfoBannerItem(private val id: String, private val text: CharSequence?) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.INFO_BANNER

    override fun getId(): String = id

    fun text(): CharSequence? = text
}

/** The notice that changing the conditions of a placed order modifies the order. */
data class ModificationDisclaimerItem(private val id: String) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.MODIFICATION_DISCLAIMER

    override fun getId(): String = id
}

/** The row that lets the conditions trigger outside regular trading hours; enabled once the page has loaded. */
data class AllowExtHoursItem(private val id: String, var isChecked: Boolean, private val enabled: Boolean) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.ALLOW_EXT_HOURS

    override fun getId(): String = id

    fun enabled(): Boolean = enabled

    fun checked(): Boolean = isChecked
}

/** The market news ad shown once the list holds a condition. */
data class GfisItem(private val id: String) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.GFIS_AD

    override fun getId(): String = id
}

/**
 * A condition type the user may add; groupId: the group it is and-ed onto (null: a new or-group).
 * isTop/isBottom mark the ends of the list of choices.
 */
data class AvailableConditionItem(
    private val id: String,
    val groupId: String?,
    val conditionType: ConditionCellBehavior,
    private val top: Boolean,
    private val bottom: Boolean,
    private val badgeText: String?
) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.AVAILABLE_CONDITION_ITEM

    override fun getId(): String = id

    fun conditionType(): ConditionCellBehavior = conditionType

    fun isTop(): Boolean = top

    fun isBottom(): Boolean = bottom

    fun badgeText(): String? = badgeText
}

/**
 * The and/or connector after a condition: the last one of a group adds an and-ed condition (the
 * AND button), the others join groups (OR). isSelected: its choice of conditions is open.
 */
data class AndOrItem(
    private val id: String,
    val cellRefId: String,
    val isLast: Boolean,
    val isSelected: Boolean,
    private val active: Boolean,
    val groupId: String?,
    private val disabled: Boolean
) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.AND_OR

    override fun getId(): String = id

    override fun isDisabled(): Boolean = disabled

    fun conId(): String = cellRefId

    fun isAddable(): Boolean = isLast

    fun isActive(): Boolean = active

    fun isHighlighted(): Boolean = isSelected
}

/** A contract the tool search picked for a condition. */
data class ContractSearchResult(val conIdEx: String, val secType: String?, val symbol: String?) {
    fun applyTo(param: OrderConditionUiParam) {
        param.conIdEx = conIdEx
        param.tradeSecTypeString = secType
        param.tradeSymbol = symbol
    }
}

/** What changed in a condition cell: MARKET_DATA, only the data loaded for it (its live texts). */
enum class ConditionCellChangePayloadType {
    MARKET_DATA
}

/** Items are the same by id; a condition cell whose only change is its loaded data rebinds that alone. */
object ConditionItemDiffCallback : DiffUtil.ItemCallback<IConditionItem>() {
    override fun areItemsTheSame(oldItem: IConditionItem, newItem: IConditionItem): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: IConditionItem, newItem: IConditionItem): Boolean = oldItem == newItem

    override fun getChangePayload(oldItem: IConditionItem, newItem: IConditionItem): Any? =
        if (oldItem is ConditionCellItem && newItem is ConditionCellItem && oldItem.copy(extras = newItem.extras) == newItem)
            ConditionCellChangePayloadType.MARKET_DATA
        else null
}
