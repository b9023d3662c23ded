package atws.activity.deposit

import atws.app.R
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.attrs.AppContext
import atws.activity.base.BaseActivity
import atws.activity.lorvavia.depositcheck.LorvaViaCheckActivity
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.ThemeUtil
import links.DepositDestination
import help.HelpLauncher
import resources.ResourceStrings
import utils.FeatureChecks
import utils.TextFormatter
import utils.TwsLocalBroadcastObserver

/**
 * Bottom sheet offering the Fund Account options: deposit and IB Key check.
 * Each option opens its screen and dismisses the sheet.
 */
class DepositBottomSheetFragment : TwsBottomSheetDialogFragment() {

    /**
     * Kept so rebuildContent can refill the options after login.
     */
    private var container: ViewGroup? = null

    override fun getTheme(): Int {
        return if (ThemeUtil.isDarkTheme(requireContext())) {
            R.style.atws_NoBackgroundDarkBottomSheetDialog
        } else {
            R.style.atws_NoBackgroundBottomSheetDialog
        }
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_deposit_bottom_sheet, parent, false)
        container = root.findViewById(R.id.ll_options_container)
        // Tied to the view lifecycle, so the observer stops with the view. A login broadcast
        // re-runs the feature checks and redraws both options.
        viewLifecycleOwner.lifecycle.addObserver(TwsLocalBroadcastObserver(listOf("atws.LOGGED_IN")) { _, _ ->
            rebuildContent()
        })
        rebuildContent()
        return root
    }

    private fun rebuildContent() {
        // Skips the rebuild when the fragment is detached or the view isn't created yet.
        val activity = activity ?: return
        val container = container ?: return
        // Cleared first so each rebuild adds exactly two options rather than appending duplicates.
        container.removeAllViews()

        container.addView(TextFormatter.createOptionView(
            activity,
            R.drawable.svg_deposit_bank,
            ResourceStrings.getString(R.string.FUND_DEPOSIT_OPTION_DEPOSIT_TITLE),
            ResourceStrings.getString(R.string.FUND_DEPOSIT_OPTION_DEPOSIT_SUBTITLE),
            FeatureChecks.hasFinancialInboundAccess()
        ) {
            launchDeposit(activity)
            // Allows state loss because launching the screen may already have saved the host's
            // state.
            dismissAllowingStateLoss()
        })
        container.addView(TextFormatter.createOptionView(
            activity,
            R.drawable.svg_ic_fund_sign_string,
            ResourceStrings.getString(R.string.FUND_DEPOSIT_OPTION_LORVAVIA_TITLE),
            ResourceStrings.getString(R.string.FUND_DEPOSIT_OPTION_LORVAVIA_SUBTITLE),
            AppContext.instance().isLorvaViaCheckEnabled()
        ) {
            launchLorvaViaCheck(requireActivity())
            dismissAllowingStateLoss()
        })
    }

    companion object {

        /**
         * Launch the appropriate Fund Account action for [activity].
         *
         * - If the user is eligible for both inbound financial data and IB Key check, show the bottom sheet so
         *   they can pick.
         * - If only inbound financial data is enabled, launch the deposit screen directly.
         * - If only IB Key is enabled, launch the IB Key check activity directly.
         * - If neither is enabled, show a Toast informing the user.
         */
        @JvmStatic
        fun showForActivity(activity: Activity) {
            val depositEnabled = FeatureChecks.hasFinancialInboundAccess()
            val lorvaViaEnabled = AppContext.instance().isLorvaViaCheckEnabled()

            when {
                // The sheet is shown only when both options are enabled. This path requires a
                // BaseActivity, and the cast throws for other activities.
                depositEnabled && lorvaViaEnabled -> newInstance().show((activity as BaseActivity).supportFragmentManager, "DepositBottomSheetFragment")
                depositEnabled -> launchDeposit(activity)
                lorvaViaEnabled -> launchLorvaViaCheck(activity)
                else -> Toast.makeText(activity, ResourceStrings.format(R.string.FUND_DEPOSIT_NO_OPTIONS_TOAST, ResourceStrings.getString(R.string.FUND_DEPOSIT_DISABLED_MESSAGE)), Toast.LENGTH_LONG).show()
            }
        }

        @JvmStatic
        fun newInstance(): DepositBottomSheetFragment {
            return DepositBottomSheetFragment()
        }

        // True if any Fund Account option is available.
        @JvmStatic
        fun isDepositEnabled(): Boolean {
            // True exactly when showForActivity would do something other than show the toast.
            return FeatureChecks.hasFinancialInboundAccess() || AppContext.instance().isLorvaViaCheckEnabled()
        }

        private fun launchLorvaViaCheck(activity: Activity) {
            LorvaViaCheckActivity.start(activity, true)
        }

        private fun launchDeposit(activity: Activity) {
            HelpLauncher.launch(activity, DepositDestination.SG)
        }
    }
}
