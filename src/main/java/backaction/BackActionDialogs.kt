package backaction

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.json.JSONException
import org.json.JSONObject

/**
 * The dialog a web page asks for before it is left ({"code": the page's back action, "message": its
 * question}): its positive button sends the page's back action, the other one keeps the page.
 */
object BackActionDialogs {

    /** The back action's code in the page's JSON (null when the JSON has none). */
    @JvmStatic
    fun createAction(backActionJson: String?): String? = parse(backActionJson)?.optString("code", null)

    @JvmStatic
    fun createDialog(activity: Activity, onConfirm: () -> Unit, backActionJson: String?): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(message(backActionJson))
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    /** Binds a made dialog to the current JSON; true: the dialog is ready. */
    @JvmStatic
    fun setupBackAction(dialog: AlertDialog, onConfirm: () -> Unit, backActionJson: String?): Boolean {
        dialog.setMessage(message(backActionJson))
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialog.context.getString(android.R.string.ok)) { _, _ -> onConfirm() }
        return true
    }

    private fun message(backActionJson: String?): String = parse(backActionJson)?.optString("message") ?: ""

    private fun parse(backActionJson: String?): JSONObject? = try {
        backActionJson?.let { JSONObject(it) }
    } catch (e: JSONException) {
        null
    }
}
