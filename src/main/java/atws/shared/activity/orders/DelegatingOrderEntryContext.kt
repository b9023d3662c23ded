/*
 * Adapts an OrderParamsProvider and a BaseOrderEntryDataHolder to OrderEntryContext. Every member
 * reads through to one of the two on each access, so nothing is cached and each value reflects the
 * provider's current state.
 */
package atws.shared.activity.orders

import android.view.View
import android.view.ViewGroup
import control.Record
import orders.OrderAvailability
import orders.OrderParamValue

internal class DelegatingOrderEntryContext(
    private val provider: OrderParamsProvider,
    private val dataHolder: BaseOrderEntryDataHolder
) : OrderEntryContext {

    override val orderModel: OrderParamValue?
        get() = provider.orderType

    override val cashValue: Double?
        get() = dataHolder.defaultValue

    override val view: ViewGroup?
        get() = provider.view

    override fun getNumber(tag: String?): Double {
        // Parses the tag through the data holder and asserts the result is non-null, so a null
        // parse throws here.
        return dataHolder.parseNumber(tag)!!
    }

    override val record: Record
        get() = provider.record

    override val mode: Char
        get() = provider.sideCode

    override fun findViewById(id: Int): View? {
        return provider.findViewById(id)
    }

    override val orderPreset: OrderAvailability?
        get() = provider.order

    /**
     * Read-only exactly when the provider reports itself as not active.
     */
    override val isReadOnly: Boolean
        get() = !provider.isActive()

    override val orderRecord: Record?
        get() = provider.orderRecord

}
