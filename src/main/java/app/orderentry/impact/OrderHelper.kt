/*
 * Gathers order-entry steps shared by the order screens: building an OrderRequest from loose
 * fields, checking availability and destination, formatting the quantity summary, sending the
 * fragment's last order through ControlRegistry, and moving to the order status screen.
 * submitOrder takes the order and record from the fragment and its subscription, and stores the id
 * returned for the request on that same subscription. openOrderInActivity forwards the fragment's
 * arguments to the status screen. unknownValueText and emDash are shared texts used here and by
 * the panels.
 */
package app.orderentry.impact

import account.Account
import android.app.Activity
import android.content.Intent
import atws.shared.activity.orders.OrderEntryView
import atws.shared.activity.orders.OrderRulesHelper
import atws.shared.activity.orders.OrderUtils
import atws.shared.persistent.PersistentSettings
import atws.shared.util.BaseUIUtil
import app.contract.SecurityType
import control.ControlRegistry
import control.LastPriceInfo
import control.OrderSide
import control.PriceRule
import control.Record
import app.ids.StringIds2
import messages.InvalidDataException
import app.navigation.ServiceLocator
import orders.OrderAvailability
import orders.OrderDestination
import orders.OrderRequest
import orders.OrderRulesResponse
import orders.OrderTypeToken
import resources.ResourceStrings
import utils.Logger

/**
 * Utility class for order-related operations: order creation, validation,
 * formatting, submission, and navigation.
 */
object OrderHelper {
    /**
     * Resolved once, when the object is first used.
     */
    val unknownValueText: String = ResourceStrings.getString(StringIds2.missingValue)

    val emDash: String = "\u2014"

    /**
     * Returns `true` if the SessionTracker indicates order-entry is currently permitted.
     */
    fun isOrderingAllowed(): Boolean =
        ControlRegistry.instance().getSessionTracker().allowsOrderEntry()

    /**
     * Builds the order quantity text for display in the order summary.
     * Returns `null` when the security type, order type or order rules do not call for it.
     */
    fun buildOrderSummary(
        availability: OrderAvailability?,
        securityType: SecurityType?,
        record: Record,
        rulesResponse: OrderRulesResponse?,
        isMarketOrder: Boolean?,
        isFractional: Boolean,
        maxOrderAmount: Double?,
        order: OrderRequest?,
        zeroValueAllowedForZeroCommission: Boolean,
        naStrRes: String
    ): String? {
        // A summary is built only when the security type is restricted and the order type is a
        // quantity type; otherwise the result is null.
        if (!SecurityType.isRestricted(securityType) ||
            !OrderTypeToken.isQuantityType(availability?.orderTypeToken())
        ) {
            return null
        }

        // Without a quantity label from the rules there is nothing to format.
        if (!Logger.isNullOrEmpty(OrderRulesHelper.quantityLabel(record, rulesResponse))) {
            // A null isMarketOrder counts as false, and the last flag is the inverse of
            // zeroValueAllowedForZeroCommission.
            return OrderUtils.formatOrderQuantity(
                rulesResponse, OrderRulesHelper.effectivePrice(record, order, rulesResponse),
                naStrRes, isMarketOrder == true, isFractional, maxOrderAmount, false,
                !zeroValueAllowedForZeroCommission
            )
        }
        return null
    }

    /**
     * Creates an [OrderRequest] with explicit field values.
     * Throws [InvalidDataException] if [validateAvailabilityAndDestination] is `true`
     * and required fields are missing, or if no account code is given, the account is
     * restricted and [rejectRestrictedAccount] is `true`.
     */
    fun buildOrder(
        symbol: String?,
        orderId: Long? = null,
        cashQuantityCurrency: String? = null,
        userBrowserIpAddress: Boolean? = null,
        accountCode: String? = null,
        rejectRestrictedAccount: Boolean = false,
        validateAvailabilityAndDestination: Boolean = false,
        availability: OrderAvailability? = null,
        destination: OrderDestination? = null,
        recordAccount: Account? = null,
        limitPriceInfo: LastPriceInfo? = null,
        auxPriceInfo: LastPriceInfo? = null,
        fxConvertedOrderValue: Boolean = false,
        orderSide: Char? = OrderSide.DEFAULT.code(),
        cashQuantity: Double? = null,
        rhuAccount: Boolean = false
    ): OrderRequest {
        // Validation runs before the account lookup, so a missing availability or destination is
        // reported even for a restricted account.
        if (validateAvailabilityAndDestination) {
            validateOrder(availability, destination)
        }

        // An explicit accountCode is used as given and skips both the account lookup and the
        // restricted-account check.
        val accountCodeValue = accountCode ?: run {
            // The record's account takes precedence over the registry's current account.
            val account = recordAccount ?: ControlRegistry.instance().getCurrentAccount()

            if (Account.isRestricted(account) && rejectRestrictedAccount) {
                throw InvalidDataException(ResourceStrings.getString(StringIds2.restrictedAccountError))
            }

            // With no account found, the code is null and the request is still built.
            account?.code()
        }
        val destinationCode = destination?.getDestination()?.getCode()
        val orderTypeCode = availability?.orderTypeToken()?.code()

        // A price equal to the max sentinel is treated as unset and sent as null, as is a missing
        // price info.
        val limitPrice = limitPriceInfo?.price()?.takeIf { !PriceRule.isMaxSentinel(it) }
        val auxiliaryPrice = auxPriceInfo?.price()?.takeIf { !PriceRule.isMaxSentinel(it) }

        // Arguments are positional, so this list must follow the OrderRequest constructor's
        // parameter order exactly.
        return OrderRequest(
            accountCodeValue, symbol, orderSide, cashQuantity, null, orderTypeCode,
            limitPrice, auxiliaryPrice, null, null, null, destinationCode, null, null, orderId,
            fxConvertedOrderValue, null, cashQuantityCurrency, null, userBrowserIpAddress, null,
            null, null, null, rhuAccount
        )
    }

    /**
     * Opens the post-order status screen when it is enabled and ordering is allowed,
     * then finishes the activity.
     */
    fun openOrderInActivity(
        activity: Activity,
        orderFragment: OrderEntryView,
        orderId: Long,
        orderSide: Char,
        conidExchange: String?
    ) {
        // The status screen opens only when ordering is allowed and the persistent setting asks
        // for it.
        if (isOrderingAllowed() &&
            PersistentSettings.instance.isPostOrderStatusScreen()
        ) {
            // The fragment's own arguments bundle is changed in place and then copied into the
            // intent, so its other entries reach the status screen as well.
            val arguments = orderFragment.getFragment2().requireArguments()
            arguments.putLong("atws.act.order.orderId", orderId)
            arguments
                .putChar("atws.act.contractdetails.orderSide", orderSide)

            if (conidExchange != null) {
                arguments.putString("atws.activity.conidExchange", conidExchange)
            }
            // Dropped so that the order-close entry is not passed on to the status screen.
            arguments.remove("atws.act.contractdetails.orderClose")

            val intent = Intent(
                activity,
                ServiceLocator.getPageIntentFactory()
                    .orderStatusActivity()
            )
            intent.putExtras(arguments)
            activity.startActivity(intent)
        }
        // Runs in both cases; when the status screen opens, this comes after startActivity.
        activity.finish()
    }

    /**
     * Submits the order to the server with the given title.
     * If not connected, returns the preview button to its idle state.
     */
    fun submitOrder(orderFragment: OrderEntryView, orderTitle: String?) {
        val orderEntry = orderFragment.getOrCreateSubscription2()
        val controlRegistry = ControlRegistry.instance()

        if (controlRegistry.isLoggedIn()) {
            // Marks the submission as started before the editor state is updated and the request
            // is sent.
            orderEntry.onSubmitStarted()
            val orderSubmitCallback = orderEntry.getOrderRequestHelper()
            try {
                val order = orderFragment.getLastOrder()
                // The editor state records the order, the record and the title before the request
                // goes out.
                orderEntry.getOrderEditorState().onOrderSent(
                    order!!,
                    orderEntry.getRecord()!!, orderTitle
                )
                orderEntry.addPendingId(controlRegistry.sendOrderRequest(order, orderSubmitCallback))
            } catch (e: InvalidDataException) {
                // A data error raised in this block is reported through the same helper that was
                // passed as the request's callback.
                orderSubmitCallback.failSubmit(e.message)
            }
        } else {
            // When not logged in, no request is made; only the preview loading state is cleared.
            orderEntry.setPreviewLoading(false)
        }
    }

    /**
     * Validates that order availability and destination are present.
     * Throws [InvalidDataException] with a descriptive message listing
     * any missing fields.
     */
    @Throws(InvalidDataException::class)
    fun validateOrder(
        availability: OrderAvailability?,
        destination: OrderDestination?
    ) {
        val errorString = StringBuilder()

        // Each missing item adds the unknown-value text followed by its label. The two parts are
        // joined through appendSeparator with a comma.
        if (OrderAvailability.isUnset(availability)) {
            errorString.append(unknownValueText)
            errorString.append(" ").append(ResourceStrings.getString(StringIds2.orderTypeLabel))
        }

        if (destination == null) {
            BaseUIUtil.appendSeparator(errorString, ", ")
            errorString.append(unknownValueText)
            errorString.append(" ")
                .append(ResourceStrings.getString(StringIds2.destinationLabel))
        }

        val message = errorString.toString()
        // An empty builder means both fields are present and the method returns normally.
        // Otherwise the combined message is thrown once.
        if (errorString.length > 0) {
            throw InvalidDataException(message)
        }
    }
}
