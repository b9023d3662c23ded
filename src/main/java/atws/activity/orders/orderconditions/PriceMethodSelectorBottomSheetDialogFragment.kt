/*
 * Bottom sheet that lists price trigger methods as radio rows and reports the one the user picks.
 * newInstance puts the cell reference id, the selected method id and the available method ids into
 * the arguments. onViewCreated reads them and adds one row per method, and onStart then checks the
 * selected row. Tapping a row checks it, posts a fragment result under TAG to the parent fragment
 * manager containing the cell id and the method id, and dismisses the sheet.
 */
package atws.activity.orders.orderconditions

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.os.bundleOf
import atws.shared.ui.TwsBottomSheetDialogFragment

class PriceMethodSelectorBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    companion object {
        /**
         * TAG is also the request key of the posted result, so a listener must register under it
         * on the same parent fragment manager.
         */
        internal const val TAG = "PriceMethodSelectorBottomSheetDialogFragment"
        internal const val ITEM_ID = "ITEM_ID"
        internal const val SELECTED_PRICE_METHOD_ID = "SELECTED_PRICE_METHOD_ID"
        internal const val AVAILABLE_PRICE_TRIGGER_METHOD_IDS = "AVAILABLE_PRICE_TRIGGER_METHOD_IDS"

        fun onMethodSelected(fragment: PriceMethodSelectorBottomSheetDialogFragment, priceTriggerMethod: PriceTriggerMethod, rowView: View) {
            fragment.updateSelection(priceTriggerMethod)
            fragment.parentFragmentManager.setFragmentResult(
                TAG,
                bundleOf(
                    ITEM_ID to fragment.cellRefId,
                    SELECTED_PRICE_METHOD_ID to priceTriggerMethod.id
                )
            )
            fragment.dismiss()
        }

        /**
         * selectedPriceMethodId may be null. The ids are copied into an ArrayList because
         * putStringArrayList accepts only ArrayList.
         */
        fun newInstance(
            cellRefId: String,
            selectedPriceMethodId: String?,
            availablePriceTriggerMethodIds: List<String>
        ): PriceMethodSelectorBottomSheetDialogFragment {
            val result = PriceMethodSelectorBottomSheetDialogFragment()

            val args = Bundle()
            args.putString(ITEM_ID, cellRefId)
            args.putString(SELECTED_PRICE_METHOD_ID, selectedPriceMethodId)
            args.putStringArrayList(
                AVAILABLE_PRICE_TRIGGER_METHOD_IDS,
                ArrayList(availablePriceTriggerMethodIds)
            )
            result.arguments = args

            return result
        }
    }

    private lateinit var containerView: ViewGroup
    private lateinit var cellRefId: String
    private lateinit var availablePriceTriggerMethods: List<PriceTriggerMethod>
    /**
     * Maps each method to the RadioButton in its row, and updateSelection checks or clears buttons
     * through this map.
     */
    private val methodViews: MutableMap<PriceTriggerMethod, RadioButton?> = mutableMapOf()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.price_method_selector_bottom_sheet_dialog_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()

        // onStart runs after onViewCreated, so the rows and the map already exist when the initial
        // selection is applied.
        updateSelection(PriceTriggerMethod.fromId(arguments?.getString(SELECTED_PRICE_METHOD_ID)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerView = view.findViewById(R.id.container)

        // Both arguments are required, and a missing id or list throws RuntimeException. With no
        // arguments bundle at all, this block is skipped and the loop below reads the
        // uninitialized lateinit list, which throws.
        arguments?.let {
            it.getString(ITEM_ID)?.let { cellRefId = it } ?: throw RuntimeException("Id of cell ref must be provided!")

            it.getStringArrayList(AVAILABLE_PRICE_TRIGGER_METHOD_IDS)?.let {
                availablePriceTriggerMethods = PriceTriggerMethod.fromIds(it)
            } ?: throw RuntimeException("List of available price trigger methods must be provided.")
        }

        for (availablePriceTriggerMethod in availablePriceTriggerMethods) {
            addMethodRow(availablePriceTriggerMethod)
        }
    }

    private fun addMethodRow(priceTriggerMethod: PriceTriggerMethod) {
        // The row is inflated with attachToRoot false, so it takes its layout params from
        // containerView, and it is added explicitly at the end.
        val methodRow = layoutInflater.inflate(R.layout.price_method_selector_bottom_sheet_dialog_row, containerView, false)

        methodRow.findViewById<TextView>(R.id.text).text = priceTriggerMethod.displayName

        methodViews[priceTriggerMethod] = methodRow.findViewById(R.id.button)

        // The whole row responds to taps, not only the radio button.
        methodRow.findViewById<ViewGroup>(R.id.row).setOnClickListener {
            onMethodSelected(this, priceTriggerMethod, it)
        }

        containerView.addView(methodRow)
    }

    /**
     * Compares by id rather than by object. For example, with available methods [A, B] and B
     * selected, A's button is cleared and B's is checked. A method with no button in the map is
     * skipped.
     */
    private fun updateSelection(selectedPriceTriggerMethod: PriceTriggerMethod) {
        availablePriceTriggerMethods.forEach {
            methodViews[it]?.isChecked = selectedPriceTriggerMethod.id == it.id
        }
    }
}
