package app.order.editor

import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.oe2.Oe2EditorType
import orderbase.OrderDataHolder
import orders.OrderAvailability
import orders.OrderTypeToken

/**
 * The order type editor of the focused impact ticket: the type's name in its text view, and its
 * input (the chooser of the types) when the contract allows more than one of the supported types.
 */
class ImpactOrderTypeView(
    type: Oe2EditorType,
    holder: OrderDataHolder,
    builder: OrderEntryViewBuilder
) : TextFieldEditor(type, holder, builder) {
    companion object {
        /**
         * The types the focused ticket offers: market and limit (its controller's order type filter).
         */
        @JvmStatic
        fun supportedOrderTypes(): List<OrderAvailability> =
            listOf(OrderTypeToken.MARKET, OrderTypeToken.LIMIT).map { OrderAvailability(it.key) }
    }
}
