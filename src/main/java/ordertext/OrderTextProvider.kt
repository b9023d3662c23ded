package ordertext

import android.os.Parcelable
import app.contract.SecurityType
import atws.shared.activity.orders.OrderDataParcelable
import common.StringUtils
import control.OrderSide
import control.Record
import kotlinx.parcelize.Parcelize
import orders.OrderRulesResponse
import orders.OrderTypeToken
import orders.TimeInForce

/**
 * The words of an order for its preview: the instrument line (the contract's description) and the
 * order's description, made from the ticket's order data (side, quantity, type, prices, time in
 * force), the rules' currency and the caller's note (the trading hours, or the rules' description).
 * The impact ticket hands it to its preview sheet as the header's params.
 */
@Parcelize
class OrderTextProvider(
    private val description: String?,
    private val note: String?,
    private val side: OrderSide,
    private val order: OrderDataParcelable,
    private val currency: String? = null
) : Parcelable {

    /** The instrument line; null when the ticket gave none (the preview then shows the record's). */
    fun summary(): String? = if (StringUtils.isNotEmpty(description)) description else null

    /** "Buy 5 AAPL Limit 250.5 USD, Day" and the note, from the order data; the record gives the symbol. */
    fun orderDescription(rules: OrderRulesResponse?, record: Record?): CharSequence {
        val type = OrderTypeToken.getByKey(order.orderTypeKey())
        val text = StringBuilder(side.displayName()).append(' ').append(StringUtils.notNull(order.quantity()))
        val symbol = record?.symbol ?: summary()
        if (StringUtils.isNotEmpty(symbol)) text.append(' ').append(symbol)
        text.append(' ').append(type.displayName())
        if (type.hasLimitPrice() && StringUtils.isNotEmpty(order.limitPrice())) {
            text.append(' ').append(order.limitPrice())
            val curr = rules?.currency ?: currency
            if (StringUtils.isNotEmpty(curr)) text.append(' ').append(curr)
        }
        if (StringUtils.isNotEmpty(order.tif())) text.append(", ").append(TimeInForce.parse(order.tif(), true).description)
        if (StringUtils.isNotEmpty(note)) text.append("\n").append(note)
        return text.toString()
    }

    companion object {
        /** The text of an order of a contract of this type (the type leaves the words as they are). */
        @JvmStatic
        fun create(secType: SecurityType?, description: String?, note: String?, side: OrderSide, order: OrderDataParcelable) =
            OrderTextProvider(description, note, side, order)

        /** The preview sheet's header: the order's words with the trading hours as the note and the rules' currency. */
        @JvmStatic
        fun createHeaderParams(secType: SecurityType?, tradingHours: String?, currency: String?, side: OrderSide, order: OrderDataParcelable) =
            OrderTextProvider(null, tradingHours, side, order, currency)
    }
}
