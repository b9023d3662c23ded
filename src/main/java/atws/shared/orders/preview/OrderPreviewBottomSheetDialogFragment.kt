package atws.shared.orders.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.app.R
import atws.impact.orders.ImpactOrderEditFragment
import atws.shared.ui.TwsBottomSheetDialogFragment
import ordertext.OrderTextProvider

/**
 * The order preview sheet. The impact ticket opens it with the order in its arguments: the header
 * shows the extended symbol and the header params' words (side, quantity, type, price, trading
 * hours); the preview subscription hands it the impact and the previewed order's id. Its submit has the ticket that
 * opened it (beside it in the fragment manager) send the order (the ticket's submitOrderForm, as the focused flow's
 * preview submits through its ticket).
 */
class OrderPreviewBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    private var previewOrderId: Long? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.order_preview_sheet, container, false)
        bind(view)
        view.findViewById<View>(R.id.preview_sheet_submit).setOnClickListener { submit() }
        return view
    }

    private fun bind(view: View) {
        val args = arguments ?: return
        view.findViewById<TextView>(R.id.preview_sheet_title).text = args.getString(EXTENDED_SYMBOL)
        val header: OrderTextProvider? = args.getParcelable(HEADER_PARAMS)
        view.findViewById<TextView>(R.id.preview_sheet_description).text = header?.orderDescription(null, null)
        view.findViewById<TextView>(R.id.preview_sheet_status).text = previewOrderId?.let { "#$it" }
    }

    private fun submit() {
        val ticket = parentFragmentManager.fragments.filterIsInstance<ImpactOrderEditFragment>().firstOrNull()
        dismiss()
        ticket?.submitOrderForm()
    }

    /** The impact arrived or changed: the sheet shows it again. */
    fun refreshImpact() {
        view?.let { bind(it) }
    }

    /** The server previewed the order under this id (-1 when it gave none). */
    fun showPreviewResult(conid: String?, orderId: Long, side: Char) {
        previewOrderId = orderId.takeIf { it != -1L }
        refreshImpact()
    }

    fun showIn(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val TAG = "OrderPreviewBottomSheetDialogFragment"
        private const val EXTENDED_SYMBOL = "atws.activity.symbol.extended"
        private const val HEADER_PARAMS = "atws.activity.impact.preview.order_preview_header_params"

        @JvmStatic
        fun newInstance(args: Bundle) = OrderPreviewBottomSheetDialogFragment().apply { arguments = args }
    }
}
