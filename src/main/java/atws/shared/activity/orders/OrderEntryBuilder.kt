package atws.shared.activity.orders

import control.Record
import orders.OrderTypeToken

/**
 * The class is used for combining params, which are common for any order type.
 */
class OrderEntryBuilder(val orderSubscription: OrderSubscription,
                        val myInterface: OrderInteractionListener,
                        val provider: OrderActivityCallbacks) {
    /**
     * All fields start null and are set only through the chained setters below, so a null here
     * means the value was never supplied.
     */
    var record: Record? = null
        private set
    var secondaryRecord: Record? = null
        private set
    var side: Char? = null
        private set

    var extendedHours: Boolean? = null
        private set

    var allOrNone: Boolean? = null
        private set

    var exchange: String? = null
        private set

    var orderType: OrderTypeToken? = null
        private set

    var price: Double? = null
        private set

    var account: String? = null
        private set

    var reduceOnly: Boolean? = null
        private set

    var valueKey: OrderValueKey? = null
        private set

    /**
     * Each setter stores its value and returns this builder so calls can be chained; calling one
     * twice keeps only the last value.
     */
    fun record(v: Record): OrderEntryBuilder {
        record = v
        return this
    }

    fun secondaryRecord(v: Record): OrderEntryBuilder {
        secondaryRecord = v
        return this
    }

    fun side(v: Char): OrderEntryBuilder {
        side = v
        return this
    }

    fun extendedHours(v: Boolean): OrderEntryBuilder {
        extendedHours = v
        return this
    }

    fun allOrNone(v: Boolean): OrderEntryBuilder {
        allOrNone = v
        return this
    }

    /**
     * This and the following nullable setters accept null, which clears any value set earlier.
     */
    fun exchange(v: String?): OrderEntryBuilder {
        exchange = v
        return this
    }

    fun orderType(v: OrderTypeToken?): OrderEntryBuilder {
        orderType = v
        return this
    }

    fun price(v: Double?): OrderEntryBuilder {
        price = v
        return this
    }

    fun account(v: String?): OrderEntryBuilder {
        account = v
        return this
    }

    fun reduceOnly(v: Boolean): OrderEntryBuilder {
        reduceOnly = v
        return this
    }

    fun valueKey(v: OrderValueKey?): OrderEntryBuilder {
        valueKey = v
        return this
    }
}
