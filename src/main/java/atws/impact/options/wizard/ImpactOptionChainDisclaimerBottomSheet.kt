/*
 * Option-chain disclaimer bottom sheet with a warning layout and a checkbox. Once its event id is
 * marked suppressed in the order dialog settings, show() skips it entirely.
 */
package atws.impact.options.wizard

import androidx.fragment.app.FragmentManager
import atws.activity.combo.BaseOptionChainDisclaimerBottomSheet
import atws.app.R
import atws.shared.ui.TwsBottomSheetDialogFragment
import orders.OrderDialogUtils

class ImpactOptionChainDisclaimerBottomSheet : BaseOptionChainDisclaimerBottomSheet() {

    companion object {
        val TAG: String = ImpactOptionChainDisclaimerBottomSheet::class.java.simpleName

        fun create(): TwsBottomSheetDialogFragment = ImpactOptionChainDisclaimerBottomSheet()
    }

    /**
     * show() checks suppression with this same id, so changing it also changes which stored
     * suppression applies.
     */
    override fun getEventId() = 192

    override fun getLayoutId() = R.layout.tws_bottom_sheet_warning_with_checkbox_layout

    override fun show(manager: FragmentManager, tag: String?) {
        // Not shown again once the user suppressed this disclaimer
        if (!OrderDialogUtils.isDialogSuppressed(getEventId())) {
            super.show(manager, tag)
        }
    }
}
