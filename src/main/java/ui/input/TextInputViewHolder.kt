package ui.input

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

/**
 * A text input row: the container's edit field (and its icon, when the layout has one), set up from
 * a TextInputConfig: hint, IME action, filters, the text-changed callback, and the icon's action or
 * clear button.
 */
class TextInputViewHolder(private val container: View) {

    private val editText: EditText = findFirst(container, EditText::class.java)
        ?: throw IllegalArgumentException("text input container has no EditText")
    private val iconView: ImageView? = findFirst(container, ImageView::class.java)
    private var watcher: TextWatcher? = null

    var text: String?
        get() = editText.text?.toString()
        set(value) = editText.setText(value)

    fun bind(config: TextInputConfig) {
        editText.hint = config.hint
        editText.imeOptions = config.imeAction
        editText.isFocusable = config.focusable || !config.readOnly
        editText.isFocusableInTouchMode = editText.isFocusable
        editText.setOnEditorActionListener(config.editorActionListener)
        config.filters?.let { editText.filters = it.toTypedArray() }
        watcher?.let { editText.removeTextChangedListener(it) }
        watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                config.onTextChanged(s?.toString() ?: "")
                updateIcon(config)
            }
        }.also { editText.addTextChangedListener(it) }
        updateIcon(config)
    }

    fun setConfig(config: TextInputConfig) = bind(config)

    /** Puts the text in the field (none clears it). */
    fun update(value: String?) {
        text = value
    }

    fun setEnabled(enabled: Boolean) {
        editText.isEnabled = enabled
        iconView?.isEnabled = enabled
    }

    private fun updateIcon(config: TextInputConfig) {
        val icon = iconView ?: return
        if (config.showClear) {
            icon.visibility = if (editText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            config.iconResId?.let { icon.setImageResource(it) }
            icon.setOnClickListener { editText.setText(null) }
        } else {
            val action = config.action
            icon.visibility = if (action != null) View.VISIBLE else View.GONE
            action?.let { icon.setImageResource(it.actionId) }
            icon.setOnClickListener { action?.callback?.invoke() }
        }
    }

    private companion object {
        fun <T : View> findFirst(view: View, type: Class<T>): T? {
            if (type.isInstance(view)) return type.cast(view)
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    findFirst(view.getChildAt(i), type)?.let { return it }
                }
            }
            return null
        }
    }
}
