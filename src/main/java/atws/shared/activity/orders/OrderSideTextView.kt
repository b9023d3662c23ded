/*
 * Shows an order's side as text in an order field. updateFromRecord maps the record's event side
 * code to a display name and a color, and setTextValue both stores the value and writes it to the
 * text view. The field is hidden unless the holder is algo-eligible.
 */
package atws.shared.activity.orders

import android.app.Activity
import android.view.View
import atws.shared.control.AEventSide
import atws.shared.util.BaseUIUtil
import control.Record
import resources.ResourceStrings

class OrderSideTextView(
    private val holder: OrderEntryDataHolder,
    ctx: Activity,
    view: View,
    id: Int
) : BaseOrderFieldPresenter(ctx, view, id) {

    init {
        BaseUIUtil.setVisibleOrGone(view, holder.isAlgoEligible)
    }

    override fun setValue(value: Any?) {
        setTextValue(value as String?)
    }

    override fun applyValue(value: Any?) {
        // A null current value leaves the displayed text unchanged.
        if (currentValue != null) {
            getTextView().setText(currentValue as String)
        }
    }

    fun setTextValue(value: String?) {
        super.setValue(value)
        if (value != null) {
            getTextView().setText(value)
        }
    }

    fun updateFromRecord(record: Record?) {
        val side = AEventSide.fromCode(record?.eventSide())
        // An unknown or missing side code leaves both the text and the color unchanged.
        if (side != null) {
            setTextValue(ResourceStrings.getString(side.displayName))
            getTextView().setTextColor(side.color(getTextView().context))
        }
    }
}
