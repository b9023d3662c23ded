package utils

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import orders.OrderRulesResponse

/**
 * The value of a condition (a price, a percent, a size): its text field with the unit after it.
 * An edit tells the listener the new text; hasError marks the field (a required value missing).
 */
class OrderConditionsInputCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    data class InputCellParams(
        val value: String,
        val unitText: String?,
        val hasError: Boolean,
        val inputType: Int,
        val orderRules: OrderRulesResponse?,
        val inputFilters: List<InputFilter>?,
        val placeholder: String?
    )

    private val input = EditText(context)
    private val unit = TextView(context)
    private var params: InputCellParams? = null
    private var listener: ((InputCellParams) -> Unit)? = null
    private var binding = false

    init {
        orientation = HORIZONTAL
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(unit, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                val current = params ?: return
                if (binding) return
                val changed = current.copy(value = s?.toString() ?: "", hasError = false)
                params = changed
                input.error = null
                listener?.invoke(changed)
            }
        })
    }

    fun setParams(params: InputCellParams) {
        this.params = params
        binding = true
        if (params.inputType >= 0) input.inputType = params.inputType
        input.filters = params.inputFilters?.toTypedArray() ?: arrayOf()
        input.hint = params.placeholder
        if (input.text.toString() != params.value) input.setText(params.value)
        input.error = if (params.hasError) params.placeholder ?: "" else null
        binding = false
        setUnitText(params.unitText)
    }

    fun setUnitText(text: String?) {
        unit.text = text
    }

    fun setOnParamsChangedListener(listener: ((InputCellParams) -> Unit)?) {
        this.listener = listener
    }
}
