/*
 * Describes how each kind of alert condition (price, trade, margin, time) behaves as a condition
 * cell in the UI. Each enum constant overrides ConditionCellBehavior hooks: input type and
 * filters, when the cell counts as filled, how text is read from and saved to an
 * OrderConditionUiParam, the starting parameter for a new cell, and which fields survive into the
 * result OrderConditionParam. Typed input flows through saveInputCellValue into the shared UI
 * param, isInputCellFilled checks that same param, and getCleanOrderConditionParamForResult strips
 * the final param down to the fields the type uses. The companion looks constants up by string key
 * or by ConditionType key.
 */
package atws.shared.activity.alerts

import alerts.ConditionType
import android.content.Context
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import atws.activity.orders.orderconditions.ConditionCellItem
import atws.activity.orders.orderconditions.IConditionItem
import atws.activity.orders.orderconditions.OrderConditionParam
import atws.activity.orders.orderconditions.OrderConditionUiParam
import atws.activity.orders.orderconditions.RangeInputFilter
import atws.shared.conditions.ConditionUnitStringSource
import orders.conditioncell.ConditionCellBehavior
import control.ControlRegistry
import control.PriceRule
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import orders.AccountRelatedDataManager
import app.ids.ResourceIdsA
import atws.shared.util.BaseUIUtil

/**
 * Holds Alert related condition types
 */
enum class AlertConditionType(private val key: String, private val iconResId: Int) : ConditionCellBehavior {

    /**
     * The price condition is the only constant here that needs a chosen contract, waits for price
     * rules and prefills from market data.
     */
    CONDITION_PRICE("CONDITION_PRICE", ResourceIdsA.iconConditionPrice) {
        override fun alertConditionType() = ConditionType.CONDITION_PRICE

        override fun inputCellUnitString() = null

        // The decimal flag lets fractional prices be typed; a plain number class would allow whole
        // numbers only.
        override fun inputCellInputType(param: OrderConditionUiParam) = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        // Zero and PriceRule.MIN_SENTINEL count as empty, so a prefilled placeholder price never
        // marks the cell as complete. A contract must also be chosen.
        override fun isInputCellFilled(param: OrderConditionUiParam) = param.orderConditionPrice != null && param.contract != null && param.orderConditionPrice != 0.0 && param.orderConditionPrice != PriceRule.MIN_SENTINEL

        // A null price yields an empty string, so the field shows blank rather than "null".
        override fun getInputCellValue(param: OrderConditionUiParam): String = param.orderConditionPrice?.toString().orEmpty()

        // Unparseable text such as "" or "1.2.3" stores null, which isInputCellFilled then treats
        // as empty.
        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) { param.orderConditionPrice = newValueString.toDoubleOrNull() }

        override fun isReadyToDisplay(item: ConditionCellItem): Boolean {
            // Also ready when the first rules fetch failed
            val responseReady = (item.extras.priceRuleResult?.orderRulesResponse != null || item.extras.priceRuleResult?.isFailed == true)
            // Display waits for a rules result (a response or a failed fetch), a chosen contract
            // and its data; any one missing keeps the cell not ready.
            return responseReady && item.uiParam.contract != null && item.extras.contractDetails != null
        }

        override fun supportsMarketDataInitialValue() = true

        override fun tryPrefillInitialValueBasedOnCurrentMarketData(cellItem: ConditionCellItem): Boolean {
            // The readiness from isReadyToDisplay is passed to the cell's own prefill, and its
            // Boolean result is returned unchanged.
            return cellItem.prefillInitialValue(isReadyToDisplay(cellItem))
        }

        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context): Spannable {
            // The market-data record is found by the UI param's conId, so the spannable reflects
            // whichever contract is currently chosen.
            return BaseUIUtil.recordPriceSpannable(ControlRegistry.getInstance().findRecordByCode(item.uiParam.conId), context)
        }

        override fun availableConditionRowTitle() = alertConditionType().displayName()

        override fun conditionCellItemHeader() = alertConditionType().conditionHeader()

        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String) = OrderConditionUiParam(orderConditionComparison = "<=", timeZoneString = contractTimeZoneString)

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_PRICE

        // Only conId, comparison, price and trigger method are carried over; every other field of
        // the incoming param is dropped.
        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return with(orderConditionParam) {
                OrderConditionParam(conId = conId, orderConditionComparison = orderConditionComparison, orderConditionPrice = orderConditionPrice, triggerMethod = triggerMethod)
            }
        }

        override fun getConditionUnitStringSource() = ConditionUnitStringSource.RECORD_CURRENCY
    },
    /**
     * The trade condition has no comparison selector and no numeric input cell of its own.
     */
    CONDITION_TRADE("CONDITION_TRADE", ResourceIdsA.iconConditionTrade) {
        override fun alertConditionType() = ConditionType.CONDITION_TRADE
        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_INSTRUMENT_TRADED
        override fun availableConditionRowTitle() = alertConditionType().displayName()

        override fun conditionCellItemHeader() = alertConditionType().conditionHeader()

        // "ANY" is the starting exchange choice, matching the value kept by
        // getCleanOrderConditionParamForResult.
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String) = OrderConditionUiParam(multiCdtyAndOr = "ANY", timeZoneString = contractTimeZoneString)

        override fun hasGteLteSelector() = false
        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return with(orderConditionParam) {
                // A trade alert keeps only the exchange ("ANY" for all), the security type and the symbol.
                OrderConditionParam(multiCdtyAndOr = multiCdtyAndOr, conditionCon0Cnv = conditionCon0Cnv, conditionCon0Ex = conditionCon0Ex)
            }
        }
    },
    /**
     * The margin condition needs no contract search; the user enters an integer cushion
     * percentage.
     */
    CONDITION_MARGIN("CONDITION_MARGIN", ResourceIdsA.iconConditionMargin) {
        override fun alertConditionType() = ConditionType.CONDITION_MARGIN
        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_USER_METRICS
        override fun toolSearchRequired() = false
        override fun inputCellInputType(param: OrderConditionUiParam) = InputType.TYPE_CLASS_NUMBER

        // "10" is only placeholder text; it is not saved into marginCushion unless typed.
        override fun inputCellPlaceHolderText(param: OrderConditionUiParam) = "10"

        override fun inputCellUnitString() = "%"

        override fun isInputCellFilled(param: OrderConditionUiParam) = param.marginCushion != null

        override fun getInputCellValue(param: OrderConditionUiParam) = param.marginCushion?.toString().orEmpty()

        // The 1..99 range fits the "%" unit shown beside the cell.
        override fun getInputCellInputFilters(uiOrderConditionParam: OrderConditionUiParam) = listOf(RangeInputFilter(1..99))

        // toIntOrNull rejects fractions, so "12.5" stores null and leaves the cell unfilled.
        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) { param.marginCushion = newValueString.toIntOrNull() }

        override fun availableConditionRowTitle() = alertConditionType().displayName()

        override fun conditionCellItemHeader() = alertConditionType().conditionHeader()

        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String) = OrderConditionUiParam(orderConditionComparison = "<=", timeZoneString = contractTimeZoneString)

        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return with(orderConditionParam) {
                OrderConditionParam(orderConditionComparison = orderConditionComparison, marginCushion = marginCushion)
            }
        }

        // A missing cushion value in extras shows an empty span.
        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context) = SpannableString(item.extras.marginCushion ?: "")

        override fun allowed(accountOrAllocId: String): Boolean {
            // Margin alerts are blocked only when the account's cached data reports a margin
            // restriction and the config also enables that restriction. No cached data (null) or
            // either flag false keeps the type allowed; for example, a restricted account with the
            // config flag off is still allowed.
            val allowedForAccount =
                    with(AccountRelatedDataManager.getCachedAccountRelatedDataForAccount(accountOrAllocId)) {
                        !(this?.hasMarginRestriction() == true && ControlRegistry.getInstance().config().marginRestrictionEnabled())
                    }
            return allowedForAccount
        }
    },
    /**
     * The time condition uses a date-time cell and needs no contract search.
     */
    CONDITION_TIME("CONDITION_TIME", ResourceIdsA.iconConditionTime) {
        override fun alertConditionType() = ConditionType.CONDITION_TIME
        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_DATE_TIME
        override fun toolSearchRequired() = false
        // Both parts must be set; a date without a time leaves the cell unfilled.
        override fun isInputCellFilled(param: OrderConditionUiParam) = param.date() != null && param.time() != null

        override fun hasGteLteSelector() = false
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            // ZoneId.of throws for a zone string it cannot parse, so the contract time zone must
            // be a valid zone id.
            val contractTimeZoneZoneId = ZoneId.of(contractTimeZoneString)
            // Tomorrow is counted in the contract's zone, not the device's, so late evening there
            // already moves the default to the next calendar day of that zone.
            val defaultDate = ZonedDateTime.of(LocalDate.now(contractTimeZoneZoneId), LocalTime.now(contractTimeZoneZoneId), contractTimeZoneZoneId)
                    .run { toLocalDateTime().plusDays(1).toLocalDate() }
            // Noon is a fixed default time, whatever the current time of day.
            val defaultTime = LocalTime.NOON
            return OrderConditionUiParam(orderConditionComparison = "<=", orderConditionDate = defaultDate, orderConditionTime = defaultTime, timeZoneString = contractTimeZoneString)
        }

        override fun availableConditionRowTitle() = alertConditionType().displayName()

        override fun conditionCellItemHeader() = alertConditionType().conditionHeader()

        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return with(orderConditionParam) {
                // Only the comparison and the date and time are kept.
                OrderConditionParam(orderConditionComparison = orderConditionComparison, orderConditionDateTime = orderConditionDateTime)
            }
        }
    };

    /**
     * Every constant must supply these five members; the remaining hooks are overridden only where
     * a type needs them.
     */
    abstract fun alertConditionType(): ConditionType
    abstract override fun availableConditionRowTitle(): String
    abstract override fun conditionCellItemHeader(): String
    abstract override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam
    abstract override fun itemViewType(): IConditionItem.ConditionItemType
    /**
     * These return the values passed to each constant's constructor.
     */
    override fun iconResId() = iconResId
    override fun key() = key
    companion object {
        /**
         * An unknown key falls back to CONDITION_PRICE instead of returning null.
         */
        fun findByKey(key: String) = entries.find { it.key() == key } ?: CONDITION_PRICE
        /**
         * Unlike findByKey, this returns null when no constant's ConditionType key equals typeKey.
         */
        fun findByTypeKey(typeKey: Int) = entries.find { it.alertConditionType().key() == typeKey }
    }
}
