/*
 * Collects the order parameters shared by every order type through chained setters. Each setter
 * stores its value and returns the same builder. Every field starts as null and stays null until
 * its setter is called, so a reader must treat null as not supplied. The five public flags and
 * symbol have ordinary setters and are assigned directly instead. Nothing is checked or combined
 * here: the builder only holds the collected values next to the three constructor collaborators.
 */
package atws.shared.activity.orders

import control.Record
import orders.OrderTypeToken

/**
 * The class is used for combining params, which are common for any order type.
 */
class OrderEntryBuilder(val subscription: OrderSubscription,
                        val myInterface: OrderInteractionListener,
                        val provider: OrderActivityCallbacks) {
    /**
     * Like the fields below it, this has a private setter, so outside code can change it only
     * through the matching set method.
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

    /** Flags and symbol that the ticket's rules request reads; a caller sets them when it has them. */
    var closePosition: Boolean? = null
    var oca: Boolean? = null
    var flagD: Boolean? = null
    /** The user chose to ignore the allocation settings (valueKey's) that are turned off. */
    var ignoreAllocation: Boolean? = null
    var symbol: String? = null

    /**
     * Returns this so calls can be chained, e.g. builder.setRecord(r).setPrice(1.5).setAccount(a)
     * fills three fields in one expression.
     */
    fun setRecord(v: Record): OrderEntryBuilder {
        record = v
        return this
    }

    fun setSecondaryRecord(v: Record): OrderEntryBuilder {
        secondaryRecord = v
        return this
    }

    fun setSide(v: Char): OrderEntryBuilder {
        side = v
        return this
    }

    fun setExtendedHours(v: Boolean): OrderEntryBuilder {
        extendedHours = v
        return this
    }

    fun setAllOrNone(v: Boolean): OrderEntryBuilder {
        allOrNone = v
        return this
    }

    /**
     * Unlike setSide or setExtendedHours, this and the setters after it accept null, so passing
     * null clears a value set earlier.
     */
    fun setExchange(v: String?): OrderEntryBuilder {
        exchange = v
        return this
    }

    fun setOrderType(v: OrderTypeToken?): OrderEntryBuilder {
        orderType = v
        return this
    }

    fun setPrice(v: Double?): OrderEntryBuilder {
        price = v
        return this
    }

    fun setAccount(v: String?): OrderEntryBuilder {
        account = v
        return this
    }

    fun setReduceOnly(v: Boolean): OrderEntryBuilder {
        reduceOnly = v
        return this
    }

    fun setValueKey(v: OrderValueKey?): OrderEntryBuilder {
        valueKey = v
        return this
    }
}
