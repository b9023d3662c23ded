package atws.impact.converter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import atws.activity.base.BaseFragmentActivity
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import resources.ResourceStrings

/**
 * The step after a conversion was sent: which currencies it converted; Done closes the converter.
 */
class ImpactConverterPostTradeFragment : ImpactConverterBaseFragment() {
    private var summaryView: TextView? = null

    override fun getToolbarBehavior(): BaseFragmentActivity.ToolbarBehavior = BaseFragmentActivity.ToolbarBehavior.NONE

    override fun getInputValue(): String = ResourceStrings.getString(R.string.CONVERT_CURRENCY)

    override fun getConverterType(): Type = Type.POST

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    override fun onCreateGuarded2(bundle: Bundle?) {}

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.impact_currency_converter_post_trade, container, false)
        summaryView = view.findViewById(R.id.summary)
        view.findViewById<Button>(R.id.done_button)?.setOnClickListener { activity?.finish() }
        reloadData()
        return view
    }

    override fun reloadData() {
        val subscription = (activity as? ImpactCurrencyConverterActivity)?.getSubscription() ?: return
        summaryView?.text = ResourceStrings.getString(R.string.CURRENCY_CONVERSION_SUCCESS) + "\n" +
            (subscription.fromCurrency()?.code ?: "") + " \u2192 " + (subscription.toCurrency()?.code ?: "")
    }
}
