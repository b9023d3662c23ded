package utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A choice of two (its first two child views, the layout's options): the chosen one shows
 * selected. A tap on an option chooses it and tells the listener; setParams shows a state without
 * telling it.
 */
class BinarySelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    data class SelectorParams(val isLeftSelected: Boolean, val isEnabled: Boolean)

    private var params = SelectorParams(true, true)
    private var listener: ((SelectorParams) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        option(0)?.setOnClickListener { choose(true) }
        option(1)?.setOnClickListener { choose(false) }
        apply()
    }

    fun setParams(params: SelectorParams) {
        this.params = params
        apply()
    }

    fun setOnParamsChangedListener(listener: ((SelectorParams) -> Unit)?) {
        this.listener = listener
    }

    private fun option(index: Int): View? = if (childCount > index) getChildAt(index) else null

    private fun choose(left: Boolean) {
        if (!params.isEnabled || params.isLeftSelected == left) return
        params = params.copy(isLeftSelected = left)
        apply()
        listener?.invoke(params)
    }

    private fun apply() {
        isEnabled = params.isEnabled
        option(0)?.let { it.isSelected = params.isLeftSelected; it.isEnabled = params.isEnabled }
        option(1)?.let { it.isSelected = !params.isLeftSelected; it.isEnabled = params.isEnabled }
    }
}
