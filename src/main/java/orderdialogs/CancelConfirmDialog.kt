package orderdialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import atws.app.R
import resources.ResourceStrings

/**
 * Asks before an order is cancelled: OK runs the cancel, Close drops the dialog of the given id.
 */
class CancelConfirmDialog(activity: Activity, dialogId: Int, onConfirm: () -> Unit) : AlertDialog(activity) {
    init {
        setMessage(ResourceStrings.getString(R.string.CANCEL_ORDER))
        setButton(BUTTON_POSITIVE, ResourceStrings.getString(R.string.OK_BUTTON)) { _, _ -> onConfirm() }
        setButton(BUTTON_NEGATIVE, ResourceStrings.getString(R.string.CLOSE)) { _, _ -> activity.removeDialog(dialogId) }
    }
}
