/*
 * Drives the limit price editor of the focused order entry flow, adding a currency symbol, a
 * BboPanel price ladder and an option details button to the base edit fragment. Order rules and
 * order data arrive through LiveData observers tied to the view lifecycle: new rules update the
 * currency symbol and the ladder's forecast, and new data refreshes the preview. Tapping a price
 * in the ladder writes it into the current editor through the order's price rule. The ladder asks
 * for market snapshots through onLadderRecordRequested.
 */
package atws.impact.orders

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.contract.SecurityType
import app.orderentry.impact.BboPanel
import app.orderentry.impact.ImpactOrderSubscription
import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.OrderUtils
import atws.shared.activity.orders.oe2.Oe2EditorType
import control.ControlRegistry
import control.Record
import orders.OrderRulesResponse
import utils.CodecUtils

internal class ImpactFocusedOrderPriceFragment : ImpactFocusedOrderEditFragment() {
    override fun getEditorType(): Oe2EditorType = Oe2EditorType.LIMIT_PRICE

    override fun isPriceEditor(): Boolean = true

    override fun loggerName(): String = "ImpactFocusedOrderEdit-Price"

    override fun getLayoutId(): Int = R.layout.order_entry_focused_view_order_params_price

    private lateinit var tvCurrencyCode: TextView
    private var priceLadder: BboPanel? = null
    private lateinit var performanceProfileButton: View

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        tvCurrencyCode = view.findViewById(R.id.currency)

        performanceProfileButton = view.findViewById(R.id.performance_profile)
        performanceProfileButton.apply {
            setOnClickListener(::onPerformanceProfileClicked)
            // The button is shown only for security types that isOptionOrPhysical accepts.
            visibility = if (SecurityType.isOptionOrPhysical(getSecType())) View.VISIBLE else View.GONE
        }

        setupPriceLadder(view)

        (subscription4 as ImpactOrderSubscription?)?.orderState?.rulesData?.observe(viewLifecycleOwner, ::onOrderRulesChanged)
        (subscription4 as ImpactOrderSubscription?)?.orderState?.getParcelData()?.observe(viewLifecycleOwner, ::onOrderDataChanged)
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        // The hint is hidden and the editor is marked valid only when the editor already holds a
        // valid value; otherwise both are left as they were.
        if (isEditable()) {
            hintView?.visibility = View.GONE
            editLogic?.currentEditor?.setValidState(true)
        }

        updatePreviewLogic(editLogic)
    }

    override fun refreshSnapshot() {
        // Both the contract record and the looked-up record are asserted non-null, so a missing
        // record throws here.
        val record = ControlRegistry.getInstance().findRecord(getContractRecord()!!.conidExch())
        priceLadder?.updateSnapshot(record!!)
    }

    private fun onOrderRulesChanged(rules: OrderRulesResponse?) {
        updateCurrencyCode(rules)
        pushOrderRules(rules)
    }

    /**
     * The new data itself is not read; any change just recomputes the preview from editLogic.
     */
    private fun onOrderDataChanged(data: OrderDataParcelable?) {
        updatePreviewLogic(editLogic)
    }

    override fun applyRecord(record: Record) {
        super.applyRecord(record)
        priceLadder?.bindRecord(record)
    }

    private fun setupPriceLadder(view: View) {
        priceLadder = BboPanel(
            view.findViewById(R.id.price_ladder_layout),
            ::onLadderRecordRequested,
            ::onPriceSelected
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The ladder's forecast is cleared after the base class has torn down the view.
        priceLadder?.clearForecast()
    }

    override fun refreshOrderForm() {
        editLogic?.let {
            val editor = it.currentEditor
            // Any non-null error text, even an empty one, marks the editor invalid, but the hint
            // is shown only for non-empty text.
            val hintText = editor?.getErrorText()
            if (hintText != null) {
                editor?.setValidState(false)
            }

            hintView?.run {
                visibility = if (hintText.isNullOrEmpty()) View.GONE else View.VISIBLE
                text = hintText
            }
        }
    }

    private fun updateCurrencyCode(rules: OrderRulesResponse?) {
        // A null currency leaves the view as it was, and once shown the view is not hidden again
        // here.
        rules?.currency()?.let {
            tvCurrencyCode.visibility = View.VISIBLE
            tvCurrencyCode.text = OrderUtils.getCurrencySymbol(it)
        }
    }

    private fun pushOrderRules(rules: OrderRulesResponse?) {
        priceLadder?.updateForecast(rules)
    }

    /**
     * Returns false when there is no editLogic or no current editor.
     */
    override fun isEditable(): Boolean =
        editLogic?.currentEditor?.hasValidValue() == true

    private fun onLadderRecordRequested() {
        // A snapshot is fetched only when the intent carries a contract and the subscription holds
        // a valid order; otherwise the request is ignored.
        if (intentData.hasContract()) {
            (subscription4 as ImpactOrderSubscription?)?.let {
                if (it.hasValidOrder()) {
                    val record = ControlRegistry.getInstance()
                        .findRecord(intentData.contract().conidExch())
                    priceLadder!!.updateSnapshot(record!!)
                }
            }
        }
    }

    private fun onPriceSelected(selectedPrice: String) {
        val string = CodecUtils.removePricePrefixIfNeeded(selectedPrice)
        // Text that still does not parse as a double after the prefix is stripped is ignored. With
        // no price rule, the editor receives a holder wrapping null.
        string.toDoubleOrNull()?.let { price ->
            editLogic?.let {
                it.currentEditor?.let {
                    val rule = editLogic?.getOrderRules()?.priceRule()
                    it.setValue(OrderParamValueHolder(rule?.createPriceOrNull(price)))
                }
            }
        }
    }

    private fun onPerformanceProfileClicked(view: View?) {
        showOptionDetails()
    }
}
