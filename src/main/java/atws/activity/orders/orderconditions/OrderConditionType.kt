/*
 * Defines, for each supported order condition kind, an enum constant that supplies that kind's
 * behaviour for a condition cell. Each constant covers default UI parameters, the view type to
 * render, how the input cell is typed, filtered, read and written, what market data to show, and
 * which fields go into the final result. A caller starts from getInitialUIOrderConditionParam,
 * lets the user edit through getInputCellValue and saveInputCellValue (checked with
 * isInputCellFilled), and then calls getCleanOrderConditionParamForResult to strip fields that
 * belong to other kinds. Market values are read on demand from ControlRegistry by the cell's
 * conId, so the registry is the shared state behind the market data and prefill methods. Stored
 * keys map back to constants through findByKey.
 */
package atws.activity.orders.orderconditions

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.inputmethod.EditorInfo
import atws.shared.conditions.ConditionUnitStringSource
import atws.shared.util.BaseUIUtil
import orders.conditioncell.ConditionCellBehavior
import control.ControlRegistry
import app.ids.ResourceIdsA
import app.ids.StringIds
import java.text.NumberFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale
import resources.ResourceStrings
import utils.NumberUtils
import utils.TextFormatter

/**
 * Each constant carries a short key used for lookup and an icon resource, and overrides
 * ConditionCellBehavior members to suit its kind; any member a constant leaves alone uses whatever
 * ConditionCellBehavior itself declares.
 */
enum class OrderConditionType(
    private val key: String,
    private val iconResId: Int
) : ConditionCellBehavior {

    LAST_PRICE("LAST", ResourceIdsA.iconLastPrice) {
        // Starts new price conditions with "<=" and the contract's time zone; every other field
        // takes the constructor default of OrderConditionUiParam.
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            return OrderConditionUiParam(
                orderConditionComparison = "<=",
                timeZoneString = contractTimeZoneString
            )
        }

        override fun supportsMarketDataInitialValue(): Boolean {
            return true
        }

        // Delegates to the cell item and passes whether the price-rule response and contract
        // details are in place, so the cell can tell whether prefilling from current data is
        // possible yet.
        override fun tryPrefillInitialValueBasedOnCurrentMarketData(cellItem: ConditionCellItem): Boolean  {
            return cellItem.prefillInitialValue(isReadyToDisplay(cellItem))
        }

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_PRICE

        // Ready only when two things hold: the price-rule subscription has settled, and both a
        // contract and its details are present. Settled means either a response arrived or the
        // request reported failure, so a failed request still lets the cell display. A null
        // priceRuleResult counts as not settled.
        override fun isReadyToDisplay(item: ConditionCellItem): Boolean {
            val priceRulesResponseSubscription = item.subscription
            val isConditionResponseUpToDate = priceRulesResponseSubscription.priceRuleResult?.orderRulesResponse != null
                    || priceRulesResponseSubscription.priceRuleResult?.isFailed == true
            val isContractSelected = item.uiParam.contract != null && item.subscription.contractDetails != null
            return isConditionResponseUpToDate && isContractSelected
        }

        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context): Spannable {
            return BaseUIUtil.recordPriceSpannable(ControlRegistry.getInstance().findRecordByCode(item.uiParam.conId), context)
        }

        override fun inputCellUnitString(): String? = null

        // Filled needs both a price and a contract, so a price typed before a contract is picked
        // still counts as incomplete.
        override fun isInputCellFilled(param: OrderConditionUiParam): Boolean {
            return param.orderConditionPrice != null && param.contract != null
        }

        override fun getInputCellValue(param: OrderConditionUiParam) = param.orderConditionPrice?.toString() ?: ""

        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) {
            param.orderConditionPrice = newValueString.toDoubleOrNull()
        }
        // inputCellUnitString returns null for this kind; the unit shown next to the price is
        // named here as coming from the record's currency instead.
        override fun getConditionUnitStringSource(): ConditionUnitStringSource = ConditionUnitStringSource.RECORD_CURRENCY

        // Rebuilds the parameter from scratch with only conId, triggerMethod, comparison and
        // price, so values left over from other condition kinds are dropped; every other field
        // takes the OrderConditionParam constructor default. The other constants follow the same
        // pattern with their own field sets.
        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                OrderConditionParam(
                    conId = it.conId,
                    triggerMethod = it.triggerMethod,
                    orderConditionComparison = it.orderConditionComparison,
                    orderConditionPrice = it.orderConditionPrice
                )
            }
        }

        // Numeric keyboard with decimals allowed, matching the double parsing in
        // saveInputCellValue.
        override fun inputCellInputType(param: OrderConditionUiParam): Int =
            EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.lastPriceHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.lastPriceRowTitle)
    },

    CHANGE_PERCENT("CHANGE_PCT", ResourceIdsA.iconChangePercent) {
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            return OrderConditionUiParam(
                orderConditionComparison = "<=",
                timeZoneString = contractTimeZoneString
            )
        }

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_TOOL_WITH_LABEL

        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context): Spannable {
            return BaseUIUtil.recordPriceSpannable(ControlRegistry.getInstance().findRecordByCode(item.uiParam.conId), context)
        }
        override fun inputCellInputType(param: OrderConditionUiParam) = 12290
        override fun inputCellUnitString(): String? = "%"

        // Only the percent decides completeness here; unlike LAST_PRICE, no contract check is
        // made.
        override fun isInputCellFilled(param: OrderConditionUiParam) = param.orderConditionPercent != null

        override fun inputCellPlaceHolderText(param: OrderConditionUiParam) = "0.00"

        override fun getInputCellValue(param: OrderConditionUiParam) = NumberUtils.formatPlain(param.orderConditionPercent)?.toString()
            ?: ""

        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) {
            param.orderConditionPercent = NumberUtils.parseQuantity(newValueString)
        }

        // Keeps only conId, triggerMethod and the percent; unlike LAST_PRICE, the comparison is
        // not carried into the result.
        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                OrderConditionParam(
                    conId = it.conId,
                    triggerMethod = it.triggerMethod,
                    orderConditionPercent = it.orderConditionPercent
                )
            }
        }

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.changePercentHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.changePercentRowTitle)

        override fun conditionCellItemInputLabel(): String? = ResourceStrings.getString(StringIds.changePercentInputLabel)
    },

    VOLUME("VOL", ResourceIdsA.iconVolume) {
        // Volume starts at ">=", and hasGteLteSelector returns false below, so this cell offers no
        // selector to change that comparison.
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            return OrderConditionUiParam(
                orderConditionComparison = ">=",
                timeZoneString = contractTimeZoneString
            )
        }

        override fun supportsMarketDataInitialValue(): Boolean {
            return true
        }

        // Reads the record's volume string and prefills only when it parses as an Int. "1500"
        // stores 1500 and writes "1500" into the input. A missing conId, a missing value, or a
        // string like "3000000000" that exceeds Int range returns false and leaves the cell
        // untouched.
        override fun tryPrefillInitialValueBasedOnCurrentMarketData(cellItem: ConditionCellItem): Boolean {
            val conId = cellItem.uiParam.conId ?: return false

            val volume =
                ControlRegistry.getInstance().findRecordByCode(conId).volume()?.toIntOrNull()
            if (volume != null) {
                cellItem.uiParam.volume = volume
                cellItem.updateInputText(volume.toString())
                return true
            } else {
                return false
            }
        }

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_TOOL_WITH_LABEL
        override fun hasGteLteSelector(): Boolean = false

        // Parses volume as a Long, wider than the Int used for input, and formats it with the
        // default locale's grouping, so 1234567 shows as "1,234,567" in an English locale;
        // anything unparseable yields an empty spannable.
        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context) =
            ControlRegistry.getInstance().findRecordByCode(item.uiParam.conId).volume()?.toLongOrNull()
                ?.let {
                    SpannableString(NumberFormat.getInstance(Locale.getDefault()).format(it))
                } ?: SpannableString("")

        override fun inputCellInputType(param: OrderConditionUiParam): Int = InputType.TYPE_CLASS_NUMBER
        override fun inputCellPlaceHolderText(param: OrderConditionUiParam) = "1"
        override fun isInputCellFilled(param: OrderConditionUiParam) = param.volume != null

        override fun getInputCellValue(param: OrderConditionUiParam) = param.volume?.toString() ?: ""

        // Accepts 1 through Int.MAX_VALUE - 1 only, so zero and negative volumes cannot be typed;
        // the range binds as 1..(Int.MAX_VALUE - 1) because subtraction takes precedence over the
        // range operator.
        override fun getInputCellInputFilters(uiOrderConditionParam: OrderConditionUiParam): List<InputFilter> {
            return listOf(RangeInputFilter(1..Int.MAX_VALUE - 1))
        }
        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) {
            // Text that fails toIntOrNull, including empty input, clears the volume to null, so
            // isInputCellFilled then reports false.
            param.volume = newValueString.toIntOrNull()
        }

        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                OrderConditionParam(
                    conId = it.conId,
                    triggerMethod = it.triggerMethod,
                    volume = it.volume
                )
            }
        }

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.volumeHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.volumeRowTitle)

        override fun conditionCellItemInputLabel(): String? = ResourceStrings.getString(StringIds.volumeInputLabel)
    },

    SHORTABLE_SHARES("SS", ResourceIdsA.iconShortableShares) {
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            return OrderConditionUiParam(
                orderConditionComparison = "<=",
                timeZoneString = contractTimeZoneString
            )
        }

        override fun supportsMarketDataInitialValue(): Boolean {
            return true
        }

        // Same prefill path as VOLUME but for shortable shares: the value must parse as an Int,
        // otherwise false is returned and nothing in the cell changes.
        override fun tryPrefillInitialValueBasedOnCurrentMarketData(cellItem: ConditionCellItem): Boolean {
            val conId = cellItem.uiParam.conId ?: return false

            val shortableShares =
                ControlRegistry.getInstance().findRecordByCode(conId).shortableShares()?.toIntOrNull()
            if (shortableShares != null) {
                cellItem.uiParam.shortableShares = shortableShares
                cellItem.updateInputText(shortableShares.toString())
                return true
            } else {
                return false
            }
        }

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_TOOL_WITH_LABEL

        // Builds the formatted count, a space and the unit string from inputCellUnitString, so
        // 25000 becomes "25,000" plus the unit in an English locale; when the value is absent or
        // not a Long, the builder stays empty.
        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context): Spannable {
            val sb = SpannableStringBuilder("")
            ControlRegistry.getInstance().findRecordByCode(item.uiParam.conId).shortableShares()?.toLongOrNull()?.let {
                sb.append(NumberFormat.getInstance(Locale.getDefault()).format(it))
                sb.append(" ")
                sb.append(inputCellUnitString())
            }
            return sb
        }
        override fun inputCellInputType(param: OrderConditionUiParam) = InputType.TYPE_CLASS_NUMBER
        override fun inputCellUnitString(): String? = ResourceStrings.getString(StringIds.shortableSharesUnit)

        override fun inputCellPlaceHolderText(param: OrderConditionUiParam) = "1"
        override fun isInputCellFilled(param: OrderConditionUiParam) = param.shortableShares != null

        override fun getInputCellValue(param: OrderConditionUiParam) = param.shortableShares?.toString() ?: ""

        // Same 1 to Int.MAX_VALUE - 1 bound as VOLUME, so zero shares cannot be entered.
        override fun getInputCellInputFilters(uiOrderConditionParam: OrderConditionUiParam): List<InputFilter> {
            return listOf(RangeInputFilter(1..Int.MAX_VALUE - 1))
        }
        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) {
            param.shortableShares = newValueString.toIntOrNull()
        }

        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                OrderConditionParam(
                    conId = it.conId,
                    triggerMethod = it.triggerMethod,
                    shortableShares = it.shortableShares
                )
            }
        }

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.shortableSharesHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.shortableSharesRowTitle)

        override fun conditionCellItemInputLabel(): String? = ResourceStrings.getString(StringIds.shortableSharesInputLabel)
    },

    FEE_RATE("FR", ResourceIdsA.iconFeeRate) {
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            return OrderConditionUiParam(
                orderConditionComparison = "<=",
                timeZoneString = contractTimeZoneString
            )
        }

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_TOOL_WITH_LABEL


        // Shows the record's fee rate string as it comes, with no number formatting, and falls
        // back to empty when it is absent.
        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context): SpannableString {
            val rec = ControlRegistry.getInstance().findRecordByCode(item.uiParam.conId)
            return SpannableString(rec.feeRate() ?: "")
        }
        override fun inputCellUnitString(): String? = "%"

        override fun isInputCellFilled(param: OrderConditionUiParam) = param.feeRate != null
        override fun inputCellPlaceHolderText(param: OrderConditionUiParam) = "0.00"
        override fun inputCellInputType(param: OrderConditionUiParam) = 12290

        // Display and save both go through NumberUtils, in the same way as CHANGE_PERCENT.
        override fun getInputCellValue(param: OrderConditionUiParam) = NumberUtils.formatPlain(param.feeRate)?.toString() ?: ""

        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) {
            param.feeRate = NumberUtils.parseQuantity(newValueString)
        }

        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                OrderConditionParam(
                    conId = it.conId,
                    triggerMethod = it.triggerMethod,
                    feeRate = it.feeRate
                )
            }
        }

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.feeRateHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.feeRateRowTitle)

        override fun conditionCellItemInputLabel(): String? = ResourceStrings.getString(StringIds.feeRateInputLabel)
    },

    INSTRUMENTS_TRADED("INST_TRADED", ResourceIdsA.iconInstrumentsTraded) {
        // No comparison is set here; the instrument-traded cell starts with multiCdtyAndOr set to
        // "ANY" instead.
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            return OrderConditionUiParam(
                timeZoneString = contractTimeZoneString,
                multiCdtyAndOr = "ANY"
            )
        }

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_INSTRUMENT_TRADED
        override fun hasGteLteSelector(): Boolean { return false }
        // Keeps only multiCdtyAndOr, conditionCon0Cnv and conditionCon0Ex; neither conId nor
        // triggerMethod is copied into the result for this kind.
        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                val multiCdtyAndOr = it.multiCdtyAndOr
                val conditionCon0Ex = it.conditionCon0Ex
                val conditionCon0Cnv = it.conditionCon0Cnv
                OrderConditionParam(multiCdtyAndOr = multiCdtyAndOr,
                    conditionCon0Cnv = conditionCon0Cnv,
                    conditionCon0Ex = conditionCon0Ex
                )
            }
        }

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.instrumentsTradedHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.instrumentsTradedRowTitle)
    },

    DAILY_PNL("DAILY_PNL", ResourceIdsA.iconDailyPnl) {
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            return OrderConditionUiParam(
                orderConditionComparison = "<=", // "<=" is default for DAILY_PNL condition
                timeZoneString = contractTimeZoneString
            )
        }

        // No contract search is needed; the shown value comes from the subscription's daily PnL
        // and currency rather than from a registry record.
        override fun toolSearchRequired() = false

        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context) =
            TextFormatter.dailyPnlSpannable(context, item.subscription.dailyPnl, item.subscription.dailyPnlCurrency)

        override fun isInputCellFilled(param: OrderConditionUiParam) = param.dailyPnl != null
        // The placeholder's sign follows the comparison: "-1" under "<=" and "1" for anything
        // else, matching the ranges in getInputCellInputFilters.
        override fun inputCellPlaceHolderText(param: OrderConditionUiParam) =
            when {
                (param.orderConditionComparison == "<=") -> "-1"
                else -> "1"
            }

        // The signed flag is added only under "<=", where the value must be negative; for any
        // other comparison only unsigned digits can be entered.
        override fun inputCellInputType(param: OrderConditionUiParam) = when {
            (param.orderConditionComparison == "<=") -> EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_SIGNED
            else -> InputType.TYPE_CLASS_NUMBER
        }

        override fun getInputCellValue(param: OrderConditionUiParam) = param.dailyPnl?.toString() ?: ""

        override fun getInputCellInputFilters(uiOrderConditionParam: OrderConditionUiParam): List<InputFilter> {

            // "<=" allows Int.MIN_VALUE through -1, and any other comparison allows 1 through
            // Int.MAX_VALUE, so zero is never accepted and the selector fixes the sign.
            val filterRange = when (uiOrderConditionParam.orderConditionComparison) {
                "<=" -> Int.MIN_VALUE..-1
                else -> 1..Int.MAX_VALUE
            }

            return listOf(RangeInputFilter(filterRange))
        }

        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) {
            param.dailyPnl = newValueString.toIntOrNull()
        }

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_USER_METRICS

        // Called when the comparison selector changes, with toLower true meaning the new selection
        // needs a negative value. A value whose sign already fits, such as -200 with toLower, is
        // returned untouched, while 500 with toLower becomes -500 and the input text is rewritten.
        // Zero never takes the early return, so it is rewritten as "0". With no value yet, only
        // the input text is cleared.
        override fun changeConditionCellItemBasedOnNewSelectorValue(
            conditionCellItem: ConditionCellItem,
            toLower: Boolean
        ): ConditionCellItem {

            return conditionCellItem.uiParam.dailyPnl?.let {
                if ((toLower && it < 0) || (!toLower && it > 0)) {
                    return conditionCellItem
                }
                // Flip the sign of the value to match the new selector
                val newFigure = when (it) {
                    // Special case: Integer.MIN_VALUE * -1 will be Integer.MIN_VALUE
                    Int.MIN_VALUE -> Int.MAX_VALUE
                    else -> it * -1
                }
                // Writes both the model and the visible text so they stay in step; updating only
                // one would leave the cell showing a different number from the one saved.
                conditionCellItem.uiParam.dailyPnl = newFigure
                conditionCellItem.updateInputText("$newFigure")
                return conditionCellItem
            } ?: conditionCellItem.let {
                it.updateInputText("")
                it
            }
        }

        override fun getConditionUnitStringSource(): ConditionUnitStringSource = ConditionUnitStringSource.MARKET_DATA

        // Keeps only triggerMethod and dailyPnl; no conId is carried for this kind.
        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                OrderConditionParam(
                    triggerMethod = it.triggerMethod,
                    dailyPnl = it.dailyPnl
                )
            }
        }

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.dailyPnlHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.dailyPnlRowTitle)

        override fun userMetricsHintText(): String = ResourceStrings.getString(StringIds.dailyPnlHint)
    },

    MARGIN_CUSHION("MARGIN_C", ResourceIdsA.iconMarginCushion) {
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            return OrderConditionUiParam(
                orderConditionComparison = "<=", // "<=" is default for MARGIN_CUSHION condition
                timeZoneString = contractTimeZoneString
            )
        }

        override fun toolSearchRequired() = false

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_USER_METRICS

        // Shows the subscription's margin cushion string directly, or empty when it is null.
        override fun getMarketDataSpannable(item: ConditionCellItem, context: Context): SpannableString =
            SpannableString(item.subscription.marginCushion ?: "")

        override fun isInputCellFilled(param: OrderConditionUiParam) = param.marginCushion != null
        override fun inputCellUnitString(): String? = "%"

        override fun inputCellPlaceHolderText(param: OrderConditionUiParam) = "1"

        override fun inputCellInputType(param: OrderConditionUiParam) = InputType.TYPE_CLASS_NUMBER

        override fun getInputCellValue(param: OrderConditionUiParam) = param.marginCushion?.toString() ?: ""

        // Limits input to 1 through 99, so 0 and values of 100 or more are rejected as they are
        // typed.
        override fun getInputCellInputFilters(uiOrderConditionParam: OrderConditionUiParam) =
            listOf(RangeInputFilter(1..99))
        override fun saveInputCellValue(param: OrderConditionUiParam, newValueString: String) {
            param.marginCushion = newValueString.toIntOrNull()
        }

        // Only triggerMethod and marginCushion reach the result.
        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                OrderConditionParam(
                    triggerMethod = it.triggerMethod,
                    marginCushion = it.marginCushion
                )
            }
        }

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.marginCushionHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.marginCushionRowTitle)
    },

    DATE_TIME("DATETIME", ResourceIdsA.iconDateTime) {
        // Takes the current date and time in the contract's zone, not the device's. So if it is
        // 23:30 in that zone, the default is 12:00 on the day after the zone's current date.
        // ZoneId.of throws a DateTimeException for an unrecognised id, so the string must be a
        // valid zone.
        override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam {
            val tradingTimeZone = ZoneId.of(contractTimeZoneString)
            val currentDateTime = ZonedDateTime.of(
                LocalDate.now(tradingTimeZone),
                LocalTime.now(tradingTimeZone),
                tradingTimeZone
            )
            // plusDays(1) followed by toLocalDate yields tomorrow's date in that zone, and pairing
            // it with LocalTime.NOON fixes the time at 12:00 whatever the current hour is.
            val tomorrowAtNoon = currentDateTime.toLocalDateTime().plusDays(1)
                .toLocalDate() to LocalTime.NOON

            return OrderConditionUiParam(
                orderConditionComparison = "<=", // "<=" is default for DATE_TIME condition
                timeZoneString = contractTimeZoneString,
                orderConditionDate = tomorrowAtNoon.first,
                orderConditionTime = tomorrowAtNoon.second
            )
        }

        override fun toolSearchRequired() = false

        override fun hasGteLteSelector() = false

        // Both date and time must be set; either one alone counts as unfilled.
        override fun isInputCellFilled(param: OrderConditionUiParam) =
            param.orderConditionDate != null && param.orderConditionTime != null

        override fun itemViewType() = IConditionItem.ConditionItemType.CONDITION_CELL_DATE_TIME

        // The result keeps triggerMethod and a single orderConditionDateTime; the separate UI date
        // and time values are not copied here.
        override fun getCleanOrderConditionParamForResult(orderConditionParam: OrderConditionParam): OrderConditionParam {
            return orderConditionParam.let {
                OrderConditionParam(
                    triggerMethod = it.triggerMethod,
                    orderConditionDateTime = it.orderConditionDateTime
                )
            }
        }

        override fun conditionCellItemHeader(): String = ResourceStrings.getString(StringIds.dateTimeHeader)

        override fun availableConditionRowTitle(): String = ResourceStrings.getString(StringIds.dateTimeRowTitle)
    };

    /**
     * Redeclared abstract so that every constant must supply these four members; leaving one out
     * of a new constant is a compile error.
     */
    abstract override fun getInitialUIOrderConditionParam(contractTimeZoneString: String): OrderConditionUiParam

    abstract override fun itemViewType(): IConditionItem.ConditionItemType

    abstract override fun availableConditionRowTitle(): String

    abstract override fun conditionCellItemHeader(): String

    /**
     * Exposes the constructor's icon and key through the interface, so callers never read the
     * private properties directly.
     */
    override fun iconResId() = iconResId

    override fun key() = key

    companion object {
        /**
         * Linear search over values(). The keys of all constants are distinct, so at most one
         * matches, and an unknown key maps to LAST_PRICE rather than failing.
         */
        fun findByKey(key: String) = values().firstOrNull { it.key() == key } ?: LAST_PRICE
    }
}
