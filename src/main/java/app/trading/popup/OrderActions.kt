/*
 * Checks which trade actions a market-data holder allows and opens the matching screens. Most
 * checks end in needsOrderRedirect, which first applies the impact and restricted-mode blocks,
 * then the security-type and option-flag support checks, and then the pending-order rules for
 * swaps and close orders. handleNativeAction maps a string action id to an order ticket, a native
 * or non-native event screen, the options screens or the swap dialog, and reports whether the id
 * was handled. Screens opened through ContractDetails get an adapter that forwards only
 * startActivity and a few getters to the activity.
 */
package app.trading.popup

import common.StringUtils
import app.attrs.AppContext
import app.contract.ConidExchange
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import atws.activity.base.BaseActivity
import atws.activity.contractdetails.ActivityNavigator
import atws.activity.contractdetails.ContractDetailsHost
import atws.activity.contractdetails.OptionFlagHelper
import atws.shared.activity.base.ActivityResultHandler
import atws.shared.activity.base.FragmentStateMask
import atws.shared.activity.orders.OrderUtils
import atws.shared.options.OptionsUtils
import atws.shared.orders.swap.SwapBottomSheetDialogFragment
import control.AppType
import control.RecordWithLegs
import control.ControlRegistry
import app.contract.Contract
import app.contract.SecurityType
import contractdetails.ContractDetailsData

object OrderActions {
    /**
     * Restriction applies only in the impact app; there, a null impactAllowed counts as not
     * allowed.
     */
    fun isImpactRestricted(marketDataHolder: RecordWithLegs): Boolean =
            AppType.impact() && marketDataHolder.impactAllowed() != true

    fun canOpenSwap(marketDataHolder: RecordWithLegs): Boolean =
            !marketDataHolder.isLocked() && needsOrderRedirect(marketDataHolder, true, false)

    fun canOpenOrderTicket(marketDataHolder: RecordWithLegs): Boolean =
            if (OrderUtils.isFeatureDisabledForOrder(marketDataHolder)) false
            else OrderUtils.isTaxOptimizerAvailable(marketDataHolder) && !isImpactRestricted(marketDataHolder)

    fun canClosePosition(marketDataHolder: RecordWithLegs): Boolean =
            OrderUtils.isEventContractEnabled(marketDataHolder) && needsOrderRedirect(marketDataHolder)

    fun canTrade(marketDataHolder: RecordWithLegs): Boolean =
            OrderUtils.isFeatureDisabledForOrder(marketDataHolder) && needsOrderRedirect(marketDataHolder)

    fun canTradeWithPosition(marketDataHolder: RecordWithLegs): Boolean =
            OrderUtils.isFeatureDisabledForOrder(marketDataHolder) &&
            ControlRegistry.hasEvent(marketDataHolder) && needsOrderRedirect(marketDataHolder)

    fun canTradeOptions(marketDataHolder: RecordWithLegs): Boolean {
        // In the impact app, an excluded security type ends the check before the record is read.
        if (AppType.impact() && SecurityType.fromCode(marketDataHolder.getSecType()).isExcluded()) return false

        val record = marketDataHolder.record()
        // The record must be null, or legs and spread must pass hasNoTradableLegs, and
        // OptionsUtils must report options for the holder.
        return (record == null || hasNoTradableLegs(marketDataHolder)) &&
                OptionsUtils.hasOptions(marketDataHolder, record) &&
                !isImpactRestricted(marketDataHolder)
    }

    fun canOpenCloseOrder(marketDataHolder: RecordWithLegs): Boolean =
            !marketDataHolder.isLocked() && needsOrderRedirect(marketDataHolder, false, true)

    fun needsOrderRedirect(marketDataHolder: RecordWithLegs, isSwap: Boolean = false, isCloseOrder: Boolean = false): Boolean =
            if (isImpactRestricted(marketDataHolder)) false
            else if (AppContext.instance().isRestrictedMode()) false
            else SecurityType.fromCode(marketDataHolder.getSecType()).isSupportedFor(marketDataHolder)
                    && OptionFlagHelper.isSupported(marketDataHolder)
                    && run {
                        val hasEvent = ControlRegistry.hasEvent(marketDataHolder)
                        val hasGrants = ControlRegistry.hasGrants(marketDataHolder)
                        // With no pending order every caller passes. With one, only a swap with an
                        // event and grants, or a close order with an event but no grants, passes.
                        // Example: a pending order, isSwap true, an event but no grants gives
                        // false.
                        marketDataHolder.pendingOrder() == null ||
                        (isSwap && hasEvent && hasGrants) ||
                        (isCloseOrder && hasEvent && !hasGrants)
                    }


    fun handleNativeAction(id: String, marketDataHolder: RecordWithLegs, activity: BaseActivity?, orderOrigin: String): Boolean {
        // A null activity means no action is handled and the method returns false.
        activity ?: return false

        return when (id) {
            "CLOSE_POSITION" -> {
                // Event contracts close through the native event screen on the holder's own
                // contract; any other contract gets a buy ticket marked as a close.
                if (OrderUtils.isEventContractEnabled(marketDataHolder)) {
                    openNativeEvent(activity, marketDataHolder.conidEx(), marketDataHolder, orderOrigin, true)
                } else {
                    openOrderTicket(activity, 'B', marketDataHolder, true, orderOrigin)
                }
                true
            }
            "BUY" -> { openOrderTicket(activity, 'B', marketDataHolder, false, orderOrigin); true }
            "SELL" -> { openOrderTicket(activity, 'S', marketDataHolder, false, orderOrigin); true }
            "NON_NATIVE_EVENT_TRADER_CLOSE" -> { openTraderForContract(activity, true, marketDataHolder); true }
            "NATIVE_EVENT_TRADER_BUY_NO" -> { openNativeEvent(activity, marketDataHolder.noConidEx(), marketDataHolder, orderOrigin, false); true }
            "MF_EXCHANGE" -> {
                // The swap opens through runWithCheck, which passes a Context into the lambda;
                // openSwapDialog shows nothing unless that context is a FragmentActivity.
                ActivityResultHandler.runWithCheck(activity, null, { openSwapDialog(marketDataHolder, it) }, null, null)
                true
            }
            "IMPACT_OPTIONS" -> { OptionsUtils.openImpactOptions(activity, marketDataHolder, marketDataHolder.record(), activity.getLogger()); true }
            "PROTECTIVE_COLLAR" -> { OptionsUtils.openProtectiveCollar(marketDataHolder, marketDataHolder.record(), activity, activity.getLogger()); true }
            "NON_NATIVE_EVENT_TRADER_BUY" -> { openTraderForContract(activity, false, marketDataHolder); true }
            "NATIVE_EVENT_TRADER_BUY_YES" -> { openNativeEvent(activity, marketDataHolder.yesConidEx(), marketDataHolder, orderOrigin, false); true }
            else -> false
        }
    }

    fun createContractCallbacks(activity: BaseActivity): ContractDetailsHost = ActivityContextAdapter(activity)

    class ActivityContextAdapter(private val activity: BaseActivity) : ContractDetailsHost {
        override fun startActivity(intent: Intent) = activity.startActivity(intent)
        // Result requests and progress changes are ignored, subscription status is always null,
        // and the navigator is the activity's lifecycle state.
        override fun startActivityForResult(intent: Intent, requestCode: Int) {}
        override fun showProgress(show: Boolean) {}
        override fun getContext() = activity
        override fun getSubscriptionRegistry(): ActivityResultHandler = activity.getSubscriptionRegistry()
        override fun getSubscriptionStatus() = null
        override fun getNavigator(): FragmentStateMask = activity.getLifecycleState()
    }

    fun openTraderForContract(activity: BaseActivity, isClose: Boolean, marketDataHolder: RecordWithLegs) =
            ActivityNavigator.openTrader(activity, marketDataHolder.conidEx().conid(), isClose)

    fun openNativeEvent(activity: BaseActivity, conidExchange: ConidExchange?, marketDataHolder: RecordWithLegs, orderOrigin: String, isClose: Boolean) {
        // A null contract, such as a missing yes or no contract, opens nothing.
        conidExchange ?: return
        ContractDetailsData.fromRecord(ControlRegistry.getInstance().createRecordSimple(conidExchange)).also {
            // The order origin is set on the new contract before the screen opens, so the opened
            // screen gets it.
            it.contract().setOrderOrigin(orderOrigin)
            ActivityNavigator.openContractDetails(createContractCallbacks(activity), marketDataHolder, it, isClose)
        }
    }

    fun hasNoTradableLegs(marketDataHolder: RecordWithLegs): Boolean {
        val spreadId = marketDataHolder.record()
        // all() is true for an empty leg list, so a holder with no legs and no record gives true.
        // Example: two legs that both have primary values and a spread record with both
        // descriptors also gives true.
        return marketDataHolder.getLegsList().all { StringUtils.isNotEmpty(it.primaryValue()) } &&
               (spreadId == null || (StringUtils.isNotEmpty(spreadId.descriptor2()) && StringUtils.isNotEmpty(spreadId.descriptor1())))
    }

    fun openOrderTicket(activity: BaseActivity, action: Char, marketDataHolder: RecordWithLegs, isClose: Boolean, orderOrigin: String) =
            ActivityNavigator.openOrder(
                createContractCallbacks(activity),
                marketDataHolder,
                null,
                ContractDetailsData(Contract.ContractDetailsLaunchBuilder(marketDataHolder.conidEx()).description(marketDataHolder.record()?.contractDescription()).locked(marketDataHolder.isLocked()).orderOrigin(orderOrigin).build()),
                action,
                isClose)

    private fun openSwapDialog(marketDataHolder: RecordWithLegs, context: Context) {
        if (context is FragmentActivity) {
            SwapBottomSheetDialogFragment.show(marketDataHolder, (context as FragmentActivity).getSupportFragmentManager())
        }
    }
}
