/*
 * Builds the text an order preview shows for a record, turns parcelled order entry data into
 * OrderRequest objects, and decides whether a preview may be offered. Exchange, symbol and account
 * each come from the DisplayOverrides when it supplies them and from the Record otherwise.
 * buildPreviewText passes those picks to Contract.describe. createOrder and createSwapOrder are
 * what OrderPreviewSubscription.buildOrder calls; they parse the entry strings and fill each price
 * an order type does not use with Double.MAX_VALUE.
 */
package atws.shared.orders.preview

import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.activity.orders.OrderIntentData
import atws.shared.activity.orders.OrderEntryBase as OrderOptions
import atws.shared.util.BaseUIUtil
import app.contract.Contract
import app.contract.SecurityType
import control.AppType
import control.Record
import orders.DisplayOverrides
import orders.OrderRequest
import orders.OrderTypeToken
import orders.TimeInForce
import common.StringUtils
import utils.Logger
import utils.NumberUtils

abstract class OrderPreviewFacade {

    companion object {

        // The intent extra wins; otherwise the origin kept with the contract details is used.
        @JvmStatic
        fun getOrderOrigin(intentData: OrderIntentData?): String? {
            var orderOrigin = intentData?.intent?.getStringExtra("atws.act.contractdetails.orderOrigin")
            // isNullOrEmpty makes an empty extra count as missing, so the contract's origin is
            // used instead; the result can still be null or empty when neither source has a value.
            if (orderOrigin.isNullOrEmpty()) {
                orderOrigin = intentData?.request?.contract()?.orderOrigin
            }
            return orderOrigin
        }

        @JvmStatic
        fun getOrderTitle(record: Record?, account: String? = null, overrides: DisplayOverrides? = null): String {
            return if (record != null) {
                val secType: SecurityType = SecurityType.get(record.secTypeCode())
                if (SecurityType.ACCOUNT_BOUND == secType) {
                    var suffix = account
                    suffix = if (overrides?.linkedContract() != null) {
                        overrides.symbol()
                    } else {
                        suffix ?: getPreferredAccount(record, overrides)
                    }
                    "${record.underlyingSymbol} $suffix"
                } else {
                    StringUtils.nullToEmpty(buildPreviewText(record, account, overrides))!!
                }
            } else {
                ""
            }
        }

        /** The symbol the preview sheet and the post-trade screen show: the record's, with the overnight note when there is one. */
        @JvmStatic
        fun getExtendedSymbol(record: Record?, overnightMessage: String?): String {
            val symbol = StringUtils.nullToEmpty(record?.symbol()) ?: ""
            // The overnight note follows the symbol after one space; a null or empty note leaves
            // the symbol alone.
            return if (StringUtils.isNotEmpty(overnightMessage)) "$symbol $overnightMessage" else symbol
        }

        /**
         * When the order trades, as the ticket's order type line and the preview's header say it: the overnight
         * note when the order goes overnight, else nothing (the regular hours need no words).
         */
        @JvmStatic
        fun getTradingHoursInfo(record: Record?, overnightMessage: String?, tradingHours: DisplayOverrides?): String =
            StringUtils.nullToEmpty(overnightMessage) ?: ""

        /**
         * Each preferred getter takes the override's value when it is non-null and falls back to
         * the record's. A null overrides object and a null field inside it both fall through, and
         * the result is null only when both sources are null.
         */
        fun getPreferredExchange(record: Record?, overrides: DisplayOverrides?): String? {
            return overrides?.exchange() ?: record?.exchange()
        }

        fun getPreferredSymbol(record: Record?, overrides: DisplayOverrides?): String? {
            return overrides?.symbol() ?: record?.symbol()
        }

        fun getPreferredAccount(record: Record?, overrides: DisplayOverrides?): String? {
            return overrides?.account() ?: record?.accountId()
        }

        /**
         * Quantity text that does not parse becomes zero through parseNumberOrZero. The leg id is
         * the current time in milliseconds as a decimal string, and the order reference is set on
         * the request after it is created.
         */
        fun createOrder(orderData: OrderDataParcelable, conid: String?, side: Char, forceFlag: Boolean): OrderRequest {
            val conidEx = orderData.conidEx()
            var orderRef = orderData.orderRef()
            // A blank reference is not sent with the order.
            if (orderRef != null && Logger.isBlank(orderRef)) {
                orderRef = null
            }
            val quantity = orderData.quantity()
            val tif = orderData.tif()
            // outsideRth must be non-null here or the assertion throws. The text counts as true
            // only when it equals "true" ignoring case, so any other text means regular hours
            // only.
            val transmit = orderData.outsideRth()!!
            val orderOutsideRegularTradingHours = transmit.toBoolean()
            val orderType: OrderTypeToken = OrderTypeToken.getByKey(orderData.orderTypeKey())
            // Prices the order type does not use are sent as Double.MAX_VALUE.
            val lmtPrice = if (orderType.hasLimitPrice()) {
                // Bidi marks are stripped before parsing, and an empty or unparsable limit also
                // becomes Double.MAX_VALUE, the same as an unused one.
                NumberUtils.parseDoubleOrNull(BaseUIUtil.stripBidiChars(orderData.limitPrice())) ?: Double.MAX_VALUE
            } else {
                Double.MAX_VALUE
            }
            val auxPrice = if (orderType.hasAuxPrice()) {
                NumberUtils.parseDoubleOrNull(BaseUIUtil.stripBidiChars(orderData.auxPrice())) ?: Double.MAX_VALUE
            } else {
                Double.MAX_VALUE
            }
            // A missing adaptive flag stays null rather than becoming false.
            val useAdaptive = orderData.adaptive()?.toBoolean()
            val qty = BaseUIUtil.parseNumberOrZero(quantity)
            val generatedLegId = System.currentTimeMillis().toString()
            val isInCash = orderData.isInCash()
            val orderRequest = OrderRequest.create(
                conidEx,
                conid,
                qty,
                null,
                null,
                null,
                orderType,
                side,
                lmtPrice,
                auxPrice,
                generatedLegId,
                null,
                tif,
                forceFlag,
                orderOutsideRegularTradingHours,
                null,
                useAdaptive,
                isInCash
            )
            orderRequest.setOrderRef(orderRef)
            return orderRequest!!
        }

        /**
         * A swap is always a sell ('S') of type SWAP with DAY time in force and no prices, and it
         * is neither forced, adaptive nor in cash; only the quantity and the ids come from the
         * caller.
         */
        fun createSwapOrder(orderData: OrderDataParcelable, conid: String?, targetConidEx: String?): OrderRequest {
            val conidEx = orderData.conidEx()
            val qty = BaseUIUtil.parseNumberOrZero(orderData.quantity())
            val orderRequest = OrderRequest.create(
                conidEx,
                conid,
                qty,
                null,
                null,
                null,
                OrderTypeToken.SWAP,
                'S',
                Double.MAX_VALUE,
                Double.MAX_VALUE,
                System.currentTimeMillis().toString(),
                null,
                TimeInForce.DAY.code,
                false,
                null,
                null,
                false,
                false
            )
            // An empty or null target is only logged, and the order is returned without one.
            if (StringUtils.isNotEmpty(targetConidEx)) {
                orderRequest.setTargetConidEx(targetConidEx)
            } else {
                Logger.err("Trying to create Swap order, but target conidEx is missing.")
            }
            return orderRequest!!
        }

        @JvmStatic
        fun getOrderSummary(record: Record?, account: String?): String? {
            return buildPreviewText(record, account)
        }

        /**
         * A null record gives null. Combos are described as a whole by describeCombo. Single
         * contracts go through Contract.describe with the preferred exchange, symbol and account
         * plus the explicit account argument, and isCombo is false on that branch.
         */
        fun buildPreviewText(record: Record?, account: String? = null, overrides: DisplayOverrides? = null): String? {
            if (record == null) return null
            return if (record.isCombo()) {
                Contract.describeCombo(record)
            } else {
                Contract.describe(
                    record.contractInfo(),
                    record.secTypeCode(),
                    record.contractInfo()?.description(),
                    getPreferredExchange(record, overrides),
                    getPreferredSymbol(record, overrides),
                    getPreferredAccount(record, overrides),
                    null,
                    record.isCombo(),
                    account
                ).toString()
            }
        }

        /**
         * A null flag counts as false before SecurityType.allowedWithFlag decides.
         */
        fun isFlagSet(securityType: SecurityType?, flag: Boolean?): Boolean {
            return SecurityType.allowedWithFlag(securityType, flag == true)
        }

        @JvmStatic
        fun isPreviewAllowed(
            record: Record?,
            skipFirst: Boolean,
            skipSecond: Boolean,
            timeInForce: TimeInForce?,
            option: OrderOptions.KeyValueOption?
        ): Boolean {
            // Every term must hold, so either skip flag blocks a preview. The record's contract
            // info must be present and the record must be explicitly not disabled, which means a
            // null record gives false. OND or OVT time in force also blocks a preview, as does an
            // option whose boolean value reads as true; a null option does not block.
            return !AppType.hsbc() && !skipFirst && !skipSecond &&
                    isFlagSet(record?.securityType(), record?.isCombo()) &&
                    record?.contractInfo() != null && record?.isDisabled() == false &&
                    !TimeInForce.isOndOrOvt(timeInForce) &&
                    (option == null || !Logger.toBoolean(option.booleanValue, false))
        }
    }
}
