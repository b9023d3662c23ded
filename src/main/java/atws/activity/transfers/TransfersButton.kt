/*
 * Immutable value pairing a button's title and icon with its action.
 */
package atws.activity.transfers

import androidx.annotation.DrawableRes

data class TransfersButton(
    val primaryTitle: String,
    @DrawableRes val iconResId: Int,
    val actionType: ITransfersPageItem.ActionType
)
