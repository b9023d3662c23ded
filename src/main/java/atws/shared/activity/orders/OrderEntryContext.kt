/*
 * Gives order-entry code a single read-only view of the ticket's records, views and values. create
 * builds the standard implementation, which forwards every member to a params provider and a data
 * holder.
 */
package atws.shared.activity.orders

import android.view.View
import control.Record
import orders.OrderAvailability
import orders.OrderParamValue

interface OrderEntryContext {
    val record: Record
    val mode: Char
    val view: View?
    fun findViewById(id: Int): View?
    val cashValue: Double?
    val orderPreset: OrderAvailability?
    val isReadOnly: Boolean
    val orderRecord: Record?
    val orderModel: OrderParamValue?
    fun getNumber(tag: String?): Double

    companion object {
        @JvmStatic
        fun create(provider: OrderParamsProvider, dataHolder: BaseOrderEntryDataHolder): OrderEntryContext {
            return DelegatingOrderEntryContext(provider, dataHolder)
        }
    }
}
