/*
 * Wires the action buttons of the portfolio page config menu: deposit, withdrawal, close all
 * positions and currency conversion. Deposit and withdrawal are bound through ClickBinder with
 * link descriptors. The other two are attached directly and skipped when the layout lacks them.
 * Every handler works only while the owning fragment is attached to an activity, and most close
 * the config menu after acting.
 */
package atws.activity.portfolio

import atws.app.R
import linkbinding.ClickBinder
import android.app.Activity
import android.view.View
import android.widget.Toast
import atws.activity.base.BaseActivity
import atws.activity.closeallpositions.CloseAllPositionsActivity
import atws.activity.deposit.DepositBottomSheetFragment
import atws.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment
import atws.shared.activity.configmenu.ConfigMenuProvider
import atws.shared.activity.configmenu.PageConfigContext
import resources.ResourceStrings
import help.HelpLauncher
import links.LinksDescriptor
import links.DepositDestination
import utils.FeatureChecks

internal class PortfolioPageConfigContext(private val fragment: BasePortfolioFragment<*>) : PageConfigContext.ConfigListener {

    override fun bindConfig(pv: View, configurable: ConfigMenuProvider) {
        bindActionButton(configurable, pv)
    }

    private fun bindActionButton(configurable: ConfigMenuProvider, pv: View) {
        val depositClickListener = View.OnClickListener { v -> onDepositClicked(configurable, v) }
        // Binds the deposit button through ClickBinder with the deposit link descriptor and this
        // listener, which opens the deposit sheet.
        ClickBinder.bind(pv, R.id.depositMenuBtn, LinksDescriptor.TRANSFER_FUNDS_DEPOSIT, depositClickListener)

        val withdrawalClickListener = View.OnClickListener { v -> onWithdrawalClicked(configurable, v) }
        ClickBinder.bind(pv, R.id.withdrawalMenuBtn, LinksDescriptor.TRANSFER_FUNDS_WITHDRAWAL, withdrawalClickListener)

        val closeAllPositionsClickListener = View.OnClickListener { v -> onCloseAllPositionsClicked(configurable, v) }
        // The safe call means a layout without this button simply gets no listener.
        pv.findViewById<View>(R.id.close_all_positions_btn)?.setOnClickListener(closeAllPositionsClickListener)

        val convertCurrencyClickListener = View.OnClickListener { v -> onConvertCurrencyClicked(configurable, v) }
        pv.findViewById<View>(R.id.convertCurrencyBtn)?.setOnClickListener(convertCurrencyClickListener)
    }

    private fun runWithActivity(runnable: (Activity) -> Unit) {
        // When the fragment is detached, its activity is null and the action is silently dropped.
        fragment.activity?.let(runnable)
    }

    /**
     * When the fragment has no activity, showDeposit never runs, so the config menu stays open.
     */
    private fun onDepositClicked(configurable: ConfigMenuProvider, v: View) = runWithActivity { activity ->
        showDeposit(configurable, activity)
    }

    private fun showDeposit(configurable: ConfigMenuProvider, activity: Activity) {
        DepositBottomSheetFragment.showForActivity(activity)
        configurable.closeConfigMenu()
    }

    private fun onWithdrawalClicked(configurable: ConfigMenuProvider, v: View) {
        runWithActivity { activity ->
            openWithdrawalPage(activity)
        }
        // the menu is closed even when the fragment has no activity
        configurable.closeConfigMenu()
    }

    private fun openWithdrawalPage(activity: Activity) {
        // Without outbound financial access, the withdrawal page is not opened. A long toast
        // instead states that withdrawals are not allowed because of insufficient permissions.
        if (FeatureChecks.hasFinancialOutboundAccess()) {
            HelpLauncher.launch(activity, DepositDestination.WITHDRAWAL)
        } else {
            Toast.makeText(
                    activity,
                    ResourceStrings.format(R.string.WITHDRAWALS_NOT_ALLOWED, ResourceStrings.getString(R.string.INSUFFICIENT_PERMISSIONS)),
                    Toast.LENGTH_LONG).show()
        }
    }

    private fun onCloseAllPositionsClicked(configurable: ConfigMenuProvider, v: View) = runWithActivity { activity ->
        closeAllPositions(configurable, activity)
    }

    private fun closeAllPositions(configurable: ConfigMenuProvider, activity: Activity) {
        // Only a trader who is also a trader manager reaches the close-all-positions screen. Other
        // traders and non-traders each get a different long toast. In every case the menu is
        // closed afterwards.
        if (FeatureChecks.isTrader()) {
            if (!FeatureChecks.isTraderManager()) {
                Toast.makeText(activity, R.string.ONLY_ACCOUNT_MANAGERS_CAN_CLOSE_ALL_POSITIONS_TITLE, Toast.LENGTH_LONG).show()
            } else {
                // The cast assumes the hosting activity is a BaseActivity.
                CloseAllPositionsActivity.start(activity as BaseActivity)
            }
        } else {
            Toast.makeText(
                    activity,
                    ResourceStrings.getString(R.string.ALLOWED_ONLY_FOR_TRADERS),
                    Toast.LENGTH_LONG).show()
        }
        configurable.closeConfigMenu()
    }

    private fun onConvertCurrencyClicked(configurable: ConfigMenuProvider, v: View) = runWithActivity { activity ->
        showConvertCurrency(configurable, activity)
    }

    private fun showConvertCurrency(configurable: ConfigMenuProvider, activity: Activity) {
        // Uses the fragment's child fragment manager, so the sheet is tied to this fragment rather
        // than to the activity.
        ConvertOrCloseCurrencyBottomSheetFragment.showDialog(fragment.childFragmentManager, activity, "clspcsh")
        configurable.closeConfigMenu()
    }

}
