/*
 * Opens an SSO web page for an account from the portfolio screen. With a single account it goes
 * straight to the web app using the current account. Otherwise it shows an account chooser on the
 * main thread and opens the page only after a non-null account is picked. The web app is launched
 * inside a fragment task, on a copy of the SSO request that carries the account id and the theme.
 */
package atws.activity.portfolio

import account.Account
import androidx.fragment.app.FragmentActivity
import atws.shared.account.AccountSelectionCallback
import atws.shared.account.ExpandableAllocationDisplayMode
import atws.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import atws.shared.util.ThemeUtil
import control.ControlRegistry
import ssoserver.SsoServer
import utils.OptionalValue
import webapp.FragmentTask
import help.HelpLauncher

object PortfolioSsoLauncher {

    fun launchSsoAction(activity: FragmentActivity, ssoAction: SsoServer) {
        if (ControlRegistry.getInstance().getAllocationHolder().isSingleAccount()) {
            // accountId is null when no current account is set, and it is passed on unchanged.
            val accountId = ControlRegistry.getInstance().currentAccount?.accountId()
            openWebApp(activity, ssoAction, accountId)
        } else {
            // The user has to pick an account before the web app is opened
            BaseUIUtil.runOnMainThread { showAccountChooser(activity, ssoAction) }
        }
    }

    fun showAccountChooser(activity: FragmentActivity, ssoServer: SsoServer) {
        Oe2AccountBottomSheetDialogFragment.showOrReuse(
            activity.supportFragmentManager,
            Oe2AccountBottomSheetDialogFragment.DialogArgs()
                .setPrimaryAccounts(OptionalValue.ofNullable(ControlRegistry.getInstance().currentAccount))
                .setForceVisible(true)
                .setDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT)
                .setEnabled(false),
            object : AccountSelectionCallback {
                // Cancelling closes the chooser without opening anything.
                override fun onCancel() {
                }

                override fun onAccountSelected(account: Account?) {
                    if (account != null) {
                        openWebApp(
                            activity,
                            ssoServer,
                            account.accountId()
                        )
                    }
                }

                override fun accountDisplayNames(): List<String> {
                    // Lists the display name of every account in the allocation holder, in the
                    // holder's order.
                    val accounts: List<Account> =
                        ControlRegistry
                            .getInstance()
                            .getAllocationHolder()
                            .accounts()
                    return accounts
                        .map { acc -> acc.displayName }
                        .toMutableList()
                }
            })
    }

    private fun openWebApp(activity: FragmentActivity, ssoServer: SsoServer, accountId: String?) {
        object : FragmentTask(activity.supportFragmentManager) {
            override fun onExecute() {
                // The account id is added under both keys, so a null id fills both of them; the
                // theme id follows the activity's current theme.
                val ssoRequest: SsoServer = ssoServer.copy().extraParams(
                    mapOf(
                        "accountId" to accountId,
                        "account" to accountId,
                        "theme" to ThemeUtil.getThemeType(activity).idForWebApp
                    )
                )
                HelpLauncher.launch(activity, ssoRequest)
            }
        }.execute()
    }
}
