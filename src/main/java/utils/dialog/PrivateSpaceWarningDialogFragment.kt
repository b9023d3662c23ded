/*
 * Shows a bottom sheet whose warning text comes from a string resource with a placeholder filled
 * in. When the user cancels the sheet, a persistent setting is turned on to disable it. The static
 * showWarning looks up a fixed tag first, so a call made while a sheet with that tag is already
 * attached adds no second one.
 */
package utils.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.ids.LayoutIds
import app.ids.StringIds
import app.ids.ViewIds
import resources.ResourceStrings
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.TwsBottomSheetDialogFragment

class PrivateSpaceWarningDialogFragment : TwsBottomSheetDialogFragment() {
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(LayoutIds.private_space_warning_dialog, container, false)
        // The message is built at view creation, so it is not stored in the layout.
        rootView.requireViewById<TextView>(ViewIds.private_space_warning_text).text =
            ResourceStrings.getStringWithPlaceholder(StringIds.private_space_warning_message, "\${mobileTws}")
        return rootView
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // onCancel runs only on cancellation, such as back or an outside tap; a plain dismiss()
        // does not reach this line and leaves the setting unchanged.
        PersistentSettings.instance.setPrivateSpaceBottomSheetDisabled(true)
    }

    companion object {
        @JvmStatic
        fun showWarning(fragmentManager: FragmentManager) {
            val fragment = fragmentManager.findFragmentByTag(
                "PRIVATE_SPACE_WARNING_DIALOG_FRAGMENT")
            if (fragment == null) {
                PrivateSpaceWarningDialogFragment().show(fragmentManager,
                    "PRIVATE_SPACE_WARNING_DIALOG_FRAGMENT")
            }
        }
    }

}
