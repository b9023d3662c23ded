package atws.impact.dialogs.openaccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.app.R
import atws.shared.ui.TwsBottomSheetDialogFragment
import help.HelpLauncher
import resources.ResourceStrings

/**
 * Asks a demo user to complete the account application: the message given to show, and a button
 * that opens the application as the menu's Complete application item does.
 */
class ImpactCompleteApplicationBottomSheetDialog : TwsBottomSheetDialogFragment() {

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.impact_complete_application_bottom_sheet, container, false)
        view.findViewById<TextView>(R.id.description).text = ResourceStrings.getString(requireArguments().getInt(MESSAGE_ID))
        view.findViewById<View>(R.id.complete_application).setOnClickListener {
            HelpLauncher.launch(requireActivity())
            dismiss()
        }
        return view
    }

    companion object {
        private const val MESSAGE_ID = "atws.impact.complete_application.message"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, messageId: Int) {
            ImpactCompleteApplicationBottomSheetDialog().apply {
                arguments = Bundle().apply { putInt(MESSAGE_ID, messageId) }
            }.show(fragmentManager, "ImpactCompleteApplicationBottomSheetDialog")
        }
    }
}
