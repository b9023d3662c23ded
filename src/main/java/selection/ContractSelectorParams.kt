package selection

import android.os.Parcelable
import atws.activity.contractselector.ContractSelectorType
import kotlinx.parcelize.Parcelize

/**
 * What the contract selector offers: the contracts (by conid) and what the selection is for.
 */
@Parcelize
data class ContractSelectorParams(val conids: List<String>, val type: ContractSelectorType) : Parcelable
