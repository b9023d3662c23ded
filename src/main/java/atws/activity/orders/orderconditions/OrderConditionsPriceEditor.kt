/*
 * Spinner editor used for prices in order conditions. It removes the text field's padding and
 * passes every edit to applyText. Pressing Done clears focus from the text field. When focus
 * leaves, the soft keyboard is hidden unless another EditText has taken the focus.
 */
package atws.activity.orders.orderconditions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import atws.shared.ui.editor.SpinnerItem
import atws.shared.ui.editor.TwsSpinnerEditor
import atws.shared.util.BaseUIUtil
import app.navigation.ServiceLocator

class OrderConditionsPriceEditor(context: Context, attrs: AttributeSet?) : TwsSpinnerEditor<SpinnerItem>(context, attrs) {

    override fun initEditor(context: Context?, attrs: AttributeSet?, defStyle: Int, anchor: View?, list: ListView?) {
        super.initEditor(context, attrs, defStyle, anchor, list)

        // Zero padding on all four sides of the text field.
        m_selectedET.setPadding(0, 0, 0, 0)

        m_selectedET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every change re-applies the field's full current text, with the flags true and
                // false, instead of only the changed part.
                applyText(m_selectedET.text.toString(), true, false)
            }
        })
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done only clears focus here, and the base class's handling still runs and decides
            // the return value.
            m_selectedET.clearFocus()
        }

        return super.onEditorAction(v, actionId, event)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        super.onFocusChange(v, hasFocus)

        // Hide the keyboard when focus leaves this editor, unless another EditText now holds the focus
        if (!hasFocus && ServiceLocator.getTopActivity()?.currentFocus !is EditText) {
            BaseUIUtil.hideSoftKeyboard(ServiceLocator.getTopActivity())
        }
    }
}
