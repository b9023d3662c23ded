/*
 * Hosts a JSI-enabled REST web app whose subscription is a PortfolioWebAppSubscription, uses
 * history-based back in the action bar, and treats nav menu clicks as handled outside layout edit
 * mode.
 */
package atws.impact.explore.iaportfolio

import android.view.View
import atws.activity.base.ActionBarConfig
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import atws.activity.portfolio.PortfolioWebAppSubscription
import melneno.WebAppType

class IAPortfolioFragment : RestWebAppFragment<PortfolioWebAppSubscription>() {

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_JSI

    /**
     * Yields null only when a non-null view reports edit mode; a null view, or any view at
     * runtime, gives true.
     */
    override fun onNavMenuClick(view: View?) = if (view?.isInEditMode == true) null else true

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        x: WebAppContext?
    ): PortfolioWebAppSubscription {
        return PortfolioWebAppSubscription(key, x)
    }

    override fun getLoggerName(): String = "IAPortfolioFragment"

    fun getActionBarConfig() = ActionBarConfig.HISTORY_BACK

}
