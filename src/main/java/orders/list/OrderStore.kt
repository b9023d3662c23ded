package orders.list

import fields.FieldDefs
import fix.message.FixMessage

/**
 * One order of an order list, as the server sent it: the full message of the order, with each
 * later delta merged in. A store is not changed by an update; the update makes a new one.
 */
class OrderStore private constructor(private val message: FixMessage) {

    /** The result of an update: the new store of the order, and the orders it emits. */
    class Update(val order: OrderStore, val emitted: List<OrderStore>?)

    /** The order's id; every order message carries it (the list is keyed by it). */
    fun orderId(): Long = FieldDefs.ORDER_ID.read(message) ?: 0L

    fun conId(): String? = FieldDefs.CONIDEX.read(message)

    fun symbol(): String? = FieldDefs.SYMBOL.read(message)

    /** The order's status flags; null when the server sent none. */
    fun statusFlags(): Long? = FieldDefs.ORDER_FLAGS.read(message)?.toLong()

    fun message(): FixMessage = message

    /** The order's note: the comment the server keeps with it. */
    fun getNote(): String? = FieldDefs.COMMENT.read(message)

    fun getDescription(): String? = FieldDefs.DESCRIPTION.read(message)

    /** The first status flag, the one that makes the list hand on the order's contract (OrderListManager). */
    fun isHighlighted(): Boolean? = statusFlags()?.let { (it and 1L) != 0L }

    /** The order with the fields of delta merged over its own. */
    fun update(delta: FixMessage): Update {
        val merged = FixMessage(message)
        merged.mergeFrom(delta)
        val updated = OrderStore(merged)
        return Update(updated, listOf(updated))
    }

    companion object {
        fun fromMessage(message: FixMessage) = OrderStore(FixMessage(message))
    }
}
