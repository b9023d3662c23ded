package atws.activity.orders.orderconditions

import app.contract.ConidExchange
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/**
 * The values of one condition cell while the user edits it. The contract is the one chosen by the
 * tool search (conIdEx, its security type and symbol); a time condition keeps its date and time
 * apart, in the contract's time zone (timeZoneString), and joins them only in its OrderConditionParam.
 */
data class OrderConditionUiParam(
    var orderConditionComparison: String? = null,
    var timeZoneString: String? = null,
    var multiCdtyAndOr: String? = null,
    var orderConditionDate: LocalDate? = null,
    var orderConditionTime: LocalTime? = null,
    var conIdEx: String? = null,
    var tradeSecTypeString: String? = null,
    var tradeSymbol: String? = null,
    var triggerMethod: Int? = null,
    var orderConditionPrice: Double? = null,
    var orderConditionPercent: Double? = null,
    var volume: Int? = null,
    var shortableShares: Int? = null,
    var feeRate: Double? = null,
    var conditionCon0Cnv: String? = null,
    var conditionCon0Ex: String? = null,
    var dailyPnl: Int? = null,
    var marginCushion: Int? = null,
    /** Set anew to tell a redrawn copy of a cell from the one before it (its logo came). */
    var id: String? = null
) {
    /** The conidEx of the chosen contract, the key of its record. */
    val conId: String?
        get() = conIdEx

    /** The chosen contract; null until the tool search picked one. */
    val contract: ConidExchange?
        get() = conIdEx?.let { ConidExchange(it) }

    fun conId(): String? = conIdEx

    fun comparison(): String? = orderConditionComparison

    fun secType(): String? = tradeSecTypeString

    fun label(): String? = tradeSymbol

    /** The text of an instruments-traded cell's editor (the exchanges, "ANY" for all). */
    fun editorValue(): String? = multiCdtyAndOr

    fun date(): LocalDate? = orderConditionDate

    fun time(): LocalTime? = orderConditionTime

    /** The price trigger method's code (PriceTriggerMethod). */
    fun priceTriggerMethod(): Int? = triggerMethod

    fun timeZone(): TimeZone? = timeZoneString?.let { TimeZone.getTimeZone(it) }

    companion object {
        private val DATE_TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd-HH:mm:ss")

        /** The order's condition from the cell: the date and time are joined in one value. */
        @JvmStatic
        fun toOrderConditionParam(ui: OrderConditionUiParam): OrderConditionParam {
            val date = ui.orderConditionDate
            val time = ui.orderConditionTime
            return OrderConditionParam(
                conId = ui.conIdEx,
                triggerMethod = ui.triggerMethod,
                orderConditionComparison = ui.orderConditionComparison,
                orderConditionPrice = ui.orderConditionPrice,
                orderConditionPercent = ui.orderConditionPercent,
                volume = ui.volume,
                shortableShares = ui.shortableShares,
                feeRate = ui.feeRate,
                multiCdtyAndOr = ui.multiCdtyAndOr,
                conditionCon0Cnv = ui.tradeSecTypeString,
                conditionCon0Ex = ui.tradeSymbol,
                dailyPnl = ui.dailyPnl,
                marginCushion = ui.marginCushion,
                orderConditionDateTime = if (date != null && time != null) LocalDateTime.of(date, time).format(DATE_TIME_FORMAT) else null
            )
        }

        /** The cell of an order's condition, in the contract's time zone; an unreadable date and time is left empty. */
        @JvmStatic
        fun fromOrderConditionParam(param: OrderConditionParam, timeZoneString: String?): OrderConditionUiParam {
            val dateTime = param.orderConditionDateTime?.let {
                try {
                    LocalDateTime.parse(it, DATE_TIME_FORMAT)
                } catch (e: java.time.format.DateTimeParseException) {
                    null
                }
            }
            return OrderConditionUiParam(
                orderConditionComparison = param.orderConditionComparison,
                timeZoneString = timeZoneString,
                multiCdtyAndOr = param.multiCdtyAndOr,
                orderConditionDate = dateTime?.toLocalDate(),
                orderConditionTime = dateTime?.toLocalTime(),
                conIdEx = param.conId,
                tradeSecTypeString = param.conditionCon0Cnv,
                tradeSymbol = param.conditionCon0Ex,
                triggerMethod = param.triggerMethod,
                orderConditionPrice = param.orderConditionPrice,
                orderConditionPercent = param.orderConditionPercent,
                volume = param.volume,
                shortableShares = param.shortableShares,
                feeRate = param.feeRate,
                conditionCon0Cnv = param.conditionCon0Cnv,
                conditionCon0Ex = param.conditionCon0Ex,
                dailyPnl = param.dailyPnl,
                marginCushion = param.marginCushion
            )
        }
    }
}
