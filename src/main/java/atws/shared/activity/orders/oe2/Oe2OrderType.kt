package atws.shared.activity.orders.oe2

import android.content.Context
import atws.app.R
import orders.OrderAvailability
import orders.OrderTypeToken

/**
 * The order type as the order ticket shows it beside the price (its label and icon): limit, stop,
 * market, or any other type with a plain icon. Two instances of one order type are equal.
 */
data class Oe2OrderType(val token: OrderTypeToken, private val icon: Int) {

    /** The icon that marks this type in the ticket. */
    fun getIconResource(context: Context): Int = icon

    companion object {
        @JvmField
        val LIMIT = Oe2OrderType(OrderTypeToken.LIMIT, R.drawable.orderTypeLimitIcon)

        @JvmField
        val STOP = Oe2OrderType(OrderTypeToken.STOP, R.drawable.orderTypeStopIcon)

        @JvmField
        val MARKET = Oe2OrderType(OrderTypeToken.MARKET, R.drawable.orderTypeMarketIcon)

        fun fromOrderType(orderType: OrderAvailability): Oe2OrderType = when (orderType.token) {
            OrderTypeToken.LIMIT -> LIMIT
            OrderTypeToken.STOP -> STOP
            OrderTypeToken.MARKET -> MARKET
            else -> Oe2OrderType(orderType.token, R.drawable.orderTypeOtherIcon)
        }
    }
}
