/*
 * Offers a bottom sheet that lets the user choose between two quantities for an order, the
 * close-lots quantity or the order quantity. showDialog stores both values and a tax optimizer id
 * in the arguments. On confirm, the value for the checked radio button is sent back through the
 * parent fragment manager's fragment result under RESULT_ID, together with that id. Labels show
 * the quantities, formatted by the parent fragment when it implements QuantityFormatter.
 */
package atws.activity.orders

import atws.app.R
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentManager
import resources.ResourceStrings
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.ui.component.LinkTextView
import atws.shared.util.UserSettings

class CloseLotsQuantityBottomSheet : TwsBottomSheetDialogFragment() {

    /**
     * These views stay null until onViewCreated runs, so every use goes through safe calls.
     */
    private var buttonGroup: RadioGroup? = null
    private var closeLotsButton: RadioButton? = null
    private var orderQuantityButton: RadioButton? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tws_order_ticket_qty_selection_bottom_sheet, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // If the group has not been created yet, the close-lots button is saved as the default. An
        // empty selection saves -1, and restoring -1 clears the group.
        outState.putInt(BTN_INDEX, buttonGroup?.checkedRadioButtonId ?: R.id.close_lots_btn)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linkView = view.requireViewById<LinkTextView>(R.id.tax_lots_doc)
        linkView.text = Html.fromHtml(ResourceStrings.getString(R.string.LEARN_ABOUT_TAX_LOTS), Html.FROM_HTML_MODE_LEGACY)
        linkView.enableLinks()
        linkView.setLinkClickListener(
            { UserSettings.openLink("tax_close_lots", null, true) },
            true
        )

        buttonGroup = view.requireViewById<RadioGroup>(R.id.btn_group)
        // Restores the selection before the button fields are set. onViewCreated runs only after
        // the view exists, so the check takes effect on the inflated buttons.
        savedInstanceState?.getInt(BTN_INDEX)?.let { buttonGroup?.check(it) }

        closeLotsButton = view.requireViewById<RadioButton>(R.id.close_lots_btn)
        orderQuantityButton = view.requireViewById<RadioButton>(R.id.order_qty_btn)
        view.requireViewById<View>(R.id.confirm_btn).setOnClickListener {
            // The checked button picks the argument key. With close lots 100 and order quantity
            // 150, a checked close-lots button yields 100.0; any other state, including no
            // selection, yields 150.0.
            val value = arguments?.getDouble(
                if (closeLotsButton?.isChecked == true) {
                    CLOSE_LOTS_QUANTITY
                } else {
                    ORDER_QUANTITY
                }
            )
            // Null only when the arguments are missing; then no result is sent, but the sheet
            // still closes.
            if (value != null) {
                parentFragmentManager.setFragmentResult(
                    RESULT_ID,
                    Bundle().apply {
                        putDouble(CONTRACT_DETAILS_ORDER_SIZE, value)
                        putString(TAX_OPTIMIZER_ID, arguments?.getString(TAX_OPTIMIZER_ID))
                    }
                )
            }
            dismiss()
        }

        updateLabels()
    }

    fun updateLabels() {
        // A missing key gives 0.0 from getDouble, so only missing arguments give null here.
        val closeLots = arguments?.getDouble(CLOSE_LOTS_QUANTITY)
        val orderQuantity = arguments?.getDouble(ORDER_QUANTITY)

        // The parent may format the quantities; otherwise the raw values are shown
        val parent = parentFragment
        var closeLotsFormatted: String? = null
        var orderQuantityFormatted: String? = null
        // Only a parent fragment is consulted; a hosting activity that formats is ignored.
        if (parent is QuantityFormatter) {
            closeLotsFormatted = parent.formatQuantity(closeLots)
            orderQuantityFormatted = parent.formatQuantity(orderQuantity)
        }

        // Without a formatter the Double itself fills the format string, so 100 appears in
        // Double's own text form, such as 100.0.
        closeLotsButton?.text = ResourceStrings.formatString(R.string.CLOSE_LOTS_QUANTITY, closeLotsFormatted ?: closeLots)
        orderQuantityButton?.text = ResourceStrings.formatString(R.string.ORDER_QUANTITY, orderQuantityFormatted ?: orderQuantity)
    }

    interface QuantityFormatter {
        fun formatQuantity(quantity: Double?): String
    }

    companion object {
        @JvmStatic
        fun showDialog(fragmentManager: FragmentManager, closeLotsQuantity: Double, orderQuantity: Double, taxOptimizerId: String) {
            val bottomSheet = CloseLotsQuantityBottomSheet()
            bottomSheet.arguments = Bundle().apply {
                putDouble(CLOSE_LOTS_QUANTITY, closeLotsQuantity)
                putDouble(ORDER_QUANTITY, orderQuantity)
                putString(TAX_OPTIMIZER_ID, taxOptimizerId)
            }

            bottomSheet.show(fragmentManager, "CloseLotsQuantityBottomSheet")
        }

        private const val CLOSE_LOTS_QUANTITY = "CloseLotsQuantityBottomSheet.CLOSE_LOTS_QUANTITY"
        private const val ORDER_QUANTITY = "CloseLotsQuantityBottomSheet.ORDER_QUANTITY"

        private const val BTN_INDEX = "CloseLotsQuantityBottomSheet.BTN_INDEX"

        private const val CONTRACT_DETAILS_ORDER_SIZE = "atws.act.contractdetails.orderSize"
        private const val TAX_OPTIMIZER_ID = "atws.act.contractdetails.taxOptimizerId"
        /**
         * This key is private to the class, so a result listener outside the class must use the
         * same literal string.
         */
        private const val RESULT_ID = "CloseLotsQuantityBottomSheet.RESULT_ID"
    }
}
