package atws.shared.activity.orders.oe2

import android.view.View
import android.widget.EditText
import app.contract.SecurityType
import atws.shared.ui.component.WheelAdapterLogicHolder
import control.OrderSide
import control.Record
import editor.EditorRequest
import editor.EditorValueSource
import orders.OrderAvailability
import orders.OrderDestination
import orders.OrderRulesResponse

/**
 * The focused ticket's editor logic (ImpactFocusedOrderController): which of the page's editors is
 * active, first the request's. An editor type the host doesn't offer is not selected.
 */
class EditorController(private val dismissListener: DismissListener) {

    /** Told when the editor closes. */
    interface DismissListener {
        fun dismiss()
    }

    /** The ticket the editors edit: its values, its edit texts, and what it hears of the editors. */
    interface EditorSheetHost {
        fun isReadOnly(): Boolean
        fun quantityValueSource(): EditorValueSource?
        fun priceValueSource(): EditorValueSource?
        fun previewSummary(): String
        fun wheelAdapterLogicHolder(): WheelAdapterLogicHolder
        fun isQuantityInputActive(): Boolean
        fun onPreviewPressed()
        fun orderSide(): OrderSide
        fun onEditorTypeChanged(editorType: Oe2EditorType)
        fun tifTypes(): List<Any?>
        fun priceEditText(): EditText
        fun rulesOrTemplate(): OrderRulesResponse
        fun quantityValue(): Double
        fun presetPrimaryValue(): String?
        fun secType(): SecurityType
        fun record(): Record
        fun selectedOrderType(): OrderAvailability?
        fun extraText(): String?
        fun selectedTif(): OrderDestination?
        fun isTifVisible(): Boolean
        fun auxiliaryEditText(): EditText?
        fun marketHours(): MarketHours
        fun quantityEditText(): EditText
        fun maxQuantity(): Double
        fun onOrderTypeSelected(selectedOrderType: OrderAvailability)
        fun marketHoursOptions(): List<MarketHours>
        fun editorTypes(): List<Oe2EditorType>
        fun orderTypes(): List<Any?>
        fun limitPrice(): Double
        fun isAmountMode(): Boolean
        fun onTifSelected(selectedTifType: OrderDestination)
        fun presetSecondaryValue(): String?
        fun canEditQuantity(): Boolean
        fun amountEditText(): EditText
        fun onQuantityModeChanged(z: Boolean)
        fun isStandalone(): Boolean
        fun onMarketHoursSelected(selectedMarketHours: MarketHours)
        fun onDonePressed()
    }

    private var host: EditorSheetHost? = null
    private var activeEditor: Oe2EditorType? = null
    private var view: View? = null

    fun setHost(host: EditorSheetHost) {
        this.host = host
    }

    fun init(request: EditorRequest) {
        activeEditor = request.editorType
    }

    fun bindView(view: View) {
        this.view = view
        activeEditor?.let { select(it, null) }
    }

    /** The editor of the type becomes the active one (reason: what selected it); the host hears of it. */
    fun select(editorType: Oe2EditorType, reason: String?) {
        val host = host ?: return
        if (host.editorTypes().contains(editorType)) {
            activeEditor = editorType
            host.onEditorTypeChanged(editorType)
        }
    }
}
