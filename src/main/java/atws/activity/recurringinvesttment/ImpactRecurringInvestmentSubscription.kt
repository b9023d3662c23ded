/*
 * Adds logo loading to the shared recurring-investment subscription. Rows ask for logos through
 * onLogoRequested, which is forwarded to the LogoLoader only in the Global Trader app, and loaded
 * logos make the bound fragment hide its loading indicator.
 */
package atws.activity.recurringinvesttment

import atws.shared.activity.base.BaseSubscription
import atws.shared.logos.LogoLoader
import app.contract.SecurityType
import control.AppType

class ImpactRecurringInvestmentSubscription(key: BaseSubscription.SubscriptionKey) : RecurringInvestmentSubscriptionBase(key),
        RecurringInvestmentViewHolder.ItemActionListener, LogoLoader.Listener {


    override fun onLogosLoaded(itemIds: MutableList<String?>) {
        fragment()?.scheduleHideLoading()
    }

    override fun onLogoRequested(recInvId: String, conid: Int, instrumentType: SecurityType?, logoTheme: String) {
        if (isGlobalTrader) {
            logoLoader.requestLogo(recInvId, conid, instrumentType, logoTheme)
        }
    }

    private val logoLoader: LogoLoader = LogoLoader(this)

    companion object {
        // This is evaluated once, when the companion is first loaded, so it does not follow later
        // changes to the current app.
        val isGlobalTrader = AppType.currentApp() == AppType.GLOBAL_TRADER
    }
}
