/*
 * Runs the focused Time In Force editor. It reuses the base edit fragment, binds its own hint
 * view, and hides one view while keeping its space. It counts as editable only when the TIF
 * editor's held OrderDestination reports a supported destination.
 */
package atws.impact.orders

import android.os.Bundle
import android.view.View
import android.widget.TextView
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.oe2.Oe2EditorType
import orders.OrderDestination

/**
 * Focused order edit fragment for Time In Force editor.
 */
class ImpactFocusedOrderTifFragment : ImpactFocusedOrderEditFragment() {
    override fun getLayoutId(): Int =
        (2131624623)
    override fun getEditorType(): Oe2EditorType =
        Oe2EditorType.TIF

    override fun onViewCreatedGuarded(view: View, bundle: Bundle?) {
        super.onViewCreatedGuarded(view, bundle)
        val hint = view.findViewById<TextView?>(2131432148)
        hintView = hint
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        view.findViewById<View>(2131429332).visibility = View.INVISIBLE
    }

    override fun reloadPreview() {
        super.reloadPreview()

        // refreshOrderForm always shows the hint, and this hides it again after a preview reload
        // when the destination is supported.
        if (isEditable()) {
            hintView?.visibility = View.GONE
        }
    }

    override fun getScreenName(): String? =
        "ImpactFocusedOrderEdit-TIF"

    override fun isEditable(): Boolean {
        // Any null along the chain (logic, editor, holder, value, destination) makes the editor
        // non-editable.
        return ((editLogic?.tifEditor?.getHolder() as OrderParamValueHolder?)?.getValue() as OrderDestination?)?.destination?.isSupported
            ?: false
    }

    override fun getTitleContext(): TitleViewModel.TitleContext {
        return TitleViewModel.TitleContext.FOCUSED_TIF
    }

    override fun isChecked(): Boolean {
        return false
    }

    override fun shouldShowQuoteInfo(): Boolean {
        return false
    }

    override fun refreshOrderForm() {
        hintView?.visibility = View.VISIBLE
    }
}
