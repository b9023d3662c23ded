/*
 * Shows a bottom-sheet ad inviting the user to request option trading permissions. Its one button
 * opens the permission flow for the option security type, dismisses the sheet and records the tap
 * with TradeAdTracker.
 */
package atws.impact.options

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.contract.SecurityType
import atws.activity.contractdetails.OptionFlagHelper
import atws.shared.ui.TwsBottomSheetDialogFragment
import tracking.TradeAdTracker

class OptionsTradingPermissionAdBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater
            .inflate(R.layout.impact_option_trade_ad_bottom_sheet, container, false)
            .apply {
                ((this).findViewById<Button>(R.id.impact_option_trade_button)).setOnClickListener { onTradeClicked(it) }
            }

    private fun onTradeClicked(view: View) {
        // The sectype entry carries the option security code, so the permission screen opens for
        // options; the sheet is dismissed after the flow is started, and the click is tracked
        // last.
        OptionFlagHelper.openTradingPermissions(activity, mutableMapOf("sectype" to SecurityType.OPTION.code))
        dismiss()
        TradeAdTracker.instance.trackTradeClick()
    }

    companion object {
        /**
         * The factory takes no arguments, so every instance is configured the same way.
         */
        fun newInstance(): OptionsTradingPermissionAdBottomSheetDialogFragment =
            OptionsTradingPermissionAdBottomSheetDialogFragment()
    }
}
