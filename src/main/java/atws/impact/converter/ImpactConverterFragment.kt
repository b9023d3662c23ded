package atws.impact.converter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import atws.activity.base.BaseFragmentActivity
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import resources.ResourceStrings
import java.text.NumberFormat

/**
 * The convert step: the two chosen currencies (a tap goes back to choosing one) and the amount to
 * convert; an amount above zero and within the from-currency's balance opens the preview sheet.
 */
class ImpactConverterFragment : ImpactConverterBaseFragment() {
    private var fromView: TextView? = null
    private var toView: TextView? = null
    private var availableView: TextView? = null
    private var amountInput: EditText? = null

    override fun getToolbarBehavior(): BaseFragmentActivity.ToolbarBehavior = BaseFragmentActivity.ToolbarBehavior.NONE

    override fun getInputValue(): String = ResourceStrings.getString(R.string.CONVERT_CURRENCY)

    override fun getConverterType(): Type = Type.CONVERT

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    override fun onCreateGuarded2(bundle: Bundle?) {}

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.impact_currency_converter_convert, container, false)
        fromView = view.findViewById(R.id.currency_from)
        toView = view.findViewById(R.id.currency_to)
        availableView = view.findViewById(R.id.available_amount)
        amountInput = view.findViewById(R.id.amount)
        fromView?.setOnClickListener { (activity as? ImpactCurrencyConverterActivity)?.showFromFragment() }
        toView?.setOnClickListener { (activity as? ImpactCurrencyConverterActivity)?.showToFragment() }
        view.findViewById<Button>(R.id.convert_button)?.setOnClickListener { onConvert() }
        reloadData()
        return view
    }

    override fun reloadData() {
        val subscription = (activity as? ImpactCurrencyConverterActivity)?.getSubscription() ?: return
        val from = subscription.fromCurrency()
        fromView?.text = from?.code ?: ""
        toView?.text = subscription.toCurrency()?.code ?: ""
        availableView?.text = if (from != null) currencyFormatter().format(from.amount) else ""
    }

    private fun onConvert() {
        val subscription = (activity as? ImpactCurrencyConverterActivity)?.getSubscription() ?: return
        val from = subscription.fromCurrency()
        val to = subscription.toCurrency()
        val amount = amountInput?.text?.toString()?.trim()?.toDoubleOrNull()
        if (from == null || to == null || amount == null || amount <= 0 || amount > from.amount) {
            amountInput?.error = ResourceStrings.getString(R.string.converter_error)
            return
        }
        amountInput?.error = null
        ImpactConverterPreviewBottomSheetDialog.newInstance(from.code, to.code, amount)
            .show(childFragmentManager, ImpactConverterPreviewBottomSheetDialog.TAG)
    }

    companion object {
        /** Amounts of money: grouped, two decimals. */
        @JvmStatic
        fun currencyFormatter(): NumberFormat = NumberFormat.getNumberInstance().apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }
    }
}
