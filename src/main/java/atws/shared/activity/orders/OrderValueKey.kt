/*
 * A serializable key for an order's currency, exchange, limit price, trading-hours flag and
 * allocation settings. equals and hashCode use the same six fields and leave out outsideRth and
 * isEnabled, so two keys that differ only in those compare as equal. isEnabled defaults to whether
 * an account was given.
 */
package atws.shared.activity.orders

import java.io.Serializable
import java.util.Objects

class OrderValueKey(
    val currency: String?,
    val exchange: String? = null,
    val limitPrice: Double? = null,
    val outsideRth: Boolean = false,
    /** The allocation settings the ticket opens with: the account, the method's key and amount. */
    val account: String? = null,
    val methodKey: String? = null,
    val amount: Double? = null,
    val isEnabled: Boolean = account != null
) : Serializable {

    override fun equals(other: Any?) =
        other is OrderValueKey &&
                currency == other.currency &&
                exchange == other.exchange &&
                limitPrice == other.limitPrice &&
                account == other.account &&
                methodKey == other.methodKey &&
                amount == other.amount

    override fun hashCode() = Objects.hash(currency, exchange, limitPrice, account, methodKey, amount)
}
