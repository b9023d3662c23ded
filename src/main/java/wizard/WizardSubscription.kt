package wizard

import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.RestWebAppName
import melneno.WebDrivenCommand

/**
 * The options wizard's web app (its own page, options_wizard), told the underlying it starts on
 * (its conidExchange and symbol) and the security type of the legs it builds (legSecType).
 */
class WizardSubscription(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?) : RestWebAppSubscription(key, webAppContext) {

    private val context: WebAppContext = webAppContext ?: WebAppContext()

    fun setConidExchange(conidExchange: String?) {
        context.setConidExchange(conidExchange)
    }

    fun setSymbol(symbol: String?) {
        context.setSymbol(symbol)
    }

    /** A missing type leaves the page to pick the legs' type. */
    fun setLegSecType(legSecType: String?) {
        if (legSecType != null) {
            context.addParam("legSecType", legSecType)
        }
    }

    override fun getWebAppContext(): WebAppContext = context

    override fun getCommandType(): WebDrivenCommand.Type = WebDrivenCommand.Type.OPTIONS_WIZARD

    override fun createUrlLogic(): RestWebAppUrlLogic = RestWebAppNamedLogic(this, RestWebAppName.OPTIONS_WIZARD)
}
