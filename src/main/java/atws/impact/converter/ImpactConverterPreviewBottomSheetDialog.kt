package atws.impact.converter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import atws.app.R
import atws.shared.ui.TwsBottomSheetDialogFragment
import preview.OrderPreviewResult

/**
 * The conversion about to be made (amount, from and to) and what the server's preview of it says:
 * its messages and warnings, or a message the screen passes on; its button sends the conversion.
 */
class ImpactConverterPreviewBottomSheetDialog : TwsBottomSheetDialogFragment() {
    private var messageView: TextView? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.impact_currency_converter_preview, container, false)
        val args = arguments
        if (args != null) {
            val amount = ImpactConverterFragment.currencyFormatter().format(args.getDouble(AMOUNT))
            view.findViewById<TextView>(R.id.summary)?.text =
                "$amount ${args.getString(FROM_CURRENCY)} \u2192 ${args.getString(TO_CURRENCY)}"
        }
        messageView = view.findViewById(R.id.message)
        view.findViewById<View>(R.id.submit_button)?.setOnClickListener {
            (activity as? ImpactCurrencyConverterActivity)?.getSubscription()?.convert(args?.getDouble(AMOUNT) ?: 0.0)
        }
        return view
    }

    /** The preview's messages and warnings, one a line; nothing while it is still loading. */
    fun updatePreview(response: OrderPreviewResult.ImpactResponse?) {
        if (response == null || response.isLoading) {
            updateMessage("")
            return
        }
        val lines = ArrayList<Any?>()
        lines.addAll(response.messages)
        lines.addAll(response.warnings)
        updateMessage(lines.joinToString("\n"))
    }

    fun updateMessage(message: String) {
        messageView?.text = message
    }

    companion object {
        const val TAG = "atws.impact.converter.ImpactConverterPreviewBottomSheetDialog"
        private const val FROM_CURRENCY = "atws.impact.converter.from"
        private const val TO_CURRENCY = "atws.impact.converter.to"
        private const val AMOUNT = "atws.impact.converter.amount"

        fun newInstance(from: String, to: String, amount: Double) = ImpactConverterPreviewBottomSheetDialog().apply {
            arguments = Bundle().apply {
                putString(FROM_CURRENCY, from)
                putString(TO_CURRENCY, to)
                putDouble(AMOUNT, amount)
            }
        }
    }
}
