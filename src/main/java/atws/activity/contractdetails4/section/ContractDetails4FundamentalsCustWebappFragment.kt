/*
 * Adds customization to fundamentals web app subscriptions. The URL logic appends allowCustomize
 * with value 1 to the URL built by FundamentalsUrlLogic. Incoming web app messages are routed
 * first to tryHandleUrl, then to the customize path, and otherwise to the base handler. Subclasses
 * decide what opening the customize menu does.
 */
package atws.activity.contractdetails4.section

import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription

import control.Record

import org.json.JSONObject

import ssoserver.RestWebAppSsoParamsMgr

import utils.BaseUrlBuilder

abstract class ContractDetails4FundamentalsCustWebappFragment<SubsT : ContractDetails4FundamentalsCustWebappFragment.FundamentalsCustSubscription>
  : ContractDetails4FundamentalsWebappFragment() {

  abstract class FundamentalsCustSubscription(
      key: BaseSubscription.SubscriptionKey,
      sectionDescriptor: ContractDetails4SectionDescriptor,
      record: Record, fragLogic: ContractDetails4SectionFragLogic,
      mktDataEnabled: Boolean
  ) : ContractDetails4FundamentalsWebappFragment.FundamentalsWebappSubscription(key, sectionDescriptor, record, fragLogic, mktDataEnabled) {

    override fun createUrlLogic(): RestWebAppUrlLogic = CustomizeUrlLogic()

    /**
     * The branch order matters: a path handled by tryHandleUrl never reaches the customize check.
     * Both the URL and customize branches return null; only the fallback returns the base result.
     */
    override fun preProcessCustomSentData(rawMessage: JSONObject, urlPath: String?): String? {
      var message: String? = null
      when {
        tryHandleUrl(urlPath) -> {
        }
        urlPath == PATH_OPEN_CUSTOMIZE_MENU -> {
          openCustomizeMenu()
        }
        else -> {
          message = super.preProcessCustomSentData(rawMessage, urlPath)
        }
      }
      return message
    }

    /**
     * Called on the web app's message thread path with no UI guarantees; implementations here
     * fetch the activity and log when it is missing.
     */
    abstract fun openCustomizeMenu()

    /**
     * Open so subclasses can change other URL parameters while keeping the customize flag.
     */
    open inner class CustomizeUrlLogic : FundamentalsUrlLogic() {

      override fun composeUrl(params: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
        // Adds allowCustomize=1 to whatever the base logic composed, telling the web app it may
        // offer customization.
        return BaseUrlBuilder.appendLong(super.composeUrl(params), ALLOW_CUSTOMIZE_PARAM, 1L)
      }
    }

    companion object {
      private const val PATH_OPEN_CUSTOMIZE_MENU = "open_customize_menu"
      private const val ALLOW_CUSTOMIZE_PARAM = "allowCustomize"
    }
  }
}
