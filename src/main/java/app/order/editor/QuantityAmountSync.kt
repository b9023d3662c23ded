/*
 * Keeps the quantity and amount fields of crypto orders consistent: whichever field was edited
 * last becomes the source, and the other is recomputed from it using the reference price and
 * rounding. onItemChanged records the edited control and pushes the change right away.
 * syncFromControlType repeats the conversion from the stored last-modified control. For non-crypto
 * security types, both entry points do nothing.
 */
package app.order.editor

import app.contract.SecurityType
import atws.shared.activity.orders.BaseOrderEntryDataHolder
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.OrderRulesHelper
import atws.shared.activity.orders.OrderUtils
import orderbase.OrderEntryDataHost
import utils.NumberUtils

class QuantityAmountSync(
    private val quantity: ImpactOrderParamQty,
    private val amount: AmountField,
    private val orderType: ImpactOrderTypeField,
    private val orderProvider: OrderEntryDataHost
) {

    fun onItemChanged(changedItem: Any) {
        if (!SecurityType.isCrypto(orderProvider.securityType)) {
            return
        }
        if (changedItem === quantity) {
            orderProvider.entryData().setLastModifiedControl(quantity.controlType)
            updateDependent(quantity, amount, fromAmount = false, ignoreFocus = false)
        } else if (changedItem === amount) {
            orderProvider.entryData().setLastModifiedControl(amount.controlType)
            updateDependent(amount, quantity, fromAmount = true, ignoreFocus = false)
        } else {
            orderProvider.refreshDisplay()
            if (changedItem === orderType) {
                quantity.refresh(true)
                amount.refresh(true)
            }
        }
    }

    fun syncFromControlType(ignoreFocus: Boolean) {
        if (!SecurityType.isCrypto(orderProvider.securityType)) {
            return
        }
        val controlType = orderProvider.entryData().getLastModifiedControlLiveData().value as BaseOrderEntryDataHolder.ControlType?
        when {
            // With no recorded control, a dirty order treats the amount as the source and a clean
            // order treats the quantity as the source.
            controlType == null || controlType == BaseOrderEntryDataHolder.ControlType.NOT_MODIFIED -> {
                if (orderProvider.isDirty) {
                    updateDependent(amount, quantity, fromAmount = true, ignoreFocus)
                } else {
                    updateDependent(quantity, amount, fromAmount = false, ignoreFocus)
                }
            }
            controlType == BaseOrderEntryDataHolder.ControlType.AMOUNT -> {
                updateDependent(amount, quantity, fromAmount = true, ignoreFocus)
            }
            controlType == BaseOrderEntryDataHolder.ControlType.QUANTITY -> {
                updateDependent(quantity, amount, fromAmount = false, ignoreFocus)
            }
        }
    }

    // Recalculates the target value from the source unless the user is editing the target
    private fun updateDependent(source: ImpactOrderParamQty, target: ImpactOrderParamQty, fromAmount: Boolean, ignoreFocus: Boolean) {
        if (target.isEditable()) {
            // ignoreFocus lets a sync overwrite a field the user has focused. Otherwise a focused
            // target is left alone so that typing is not replaced. A null editor or view counts as
            // unfocused.
            if (ignoreFocus || target.editor?.controlView?.hasFocus() != true) {
                val sourceHolder = source.holder as OrderParamValueHolder?
                if (sourceHolder != null) {
                    val record = orderProvider.record
                    val price = OrderRulesHelper.referencePrice(record, OrderUtils.getPriceBySide(record, orderProvider.side, orderProvider.rulesResponse), orderProvider.rulesResponse)
                    val converted = OrderUtils.computeRoundedQuantity(
                        orderProvider.rulesResponse,
                        price,
                        fromAmount,
                        (sourceHolder.value as Double?) ?: 0.0
                    )
                    target.setValue(OrderParamValueHolder(converted))
                }
            }
        }
        // Rows are notified even when nothing was converted.
        orderProvider.notifyRows()
    }
}
