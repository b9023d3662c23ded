/*
 * Bundles the settings of a text input field, with factories for a search field and a clearable
 * field. readOnly defaults to the opposite of showClear, so the search config ends up read-only
 * and unfocusable, while the clearable one is editable and focusable.
 */
package ui.input

import android.app.Activity
import android.text.InputFilter
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.ids.DrawableIds
import app.ids.IconIds
import app.ids.StringIds
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import filters.CellContext
import resources.ResourceStrings
import utils.TextFormatter

class TextInputConfig(
    val hint: String,
    val focusable: Boolean = false,
    val imeAction: Int,
    val editorActionListener: TextView.OnEditorActionListener? = null,
    val onTextChanged: (String) -> Unit = {},
    val action: EditorAction? = null,
    val iconResId: Int? = null,
    val showClear: Boolean = false,
    val readOnly: Boolean = showClear.not(),
    val filters: List<InputFilter>? = null
) {

    // Pairs an id with a callback. createSearch passes DrawableIds.searchIcon as the id.
    class EditorAction(val actionId: Int, val callback: () -> Unit)

    companion object {
        fun createSearch(
            activity: Activity,
            hint: String,
            onTextChanged: (String) -> Unit
        ): TextInputConfig {
            return TextInputConfig(
                hint,
                onTextChanged = onTextChanged,
                action = EditorAction(DrawableIds.searchIcon) { TextFormatter.hideSoftKeyboard(activity) },
                editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                        TextFormatter.hideSoftKeyboard(activity)
                    // Returning false leaves the editor action unconsumed, so default handling
                    // still runs after the keyboard is hidden.
                    false
                },
                imeAction = EditorInfo.IME_ACTION_SEARCH
            )
        }

        @JvmStatic
        fun createClearable(activity: Activity, hideKeyBoardAndClearFocus: () -> Unit): TextInputConfig {
            return TextInputConfig(
                ResourceStrings.getString(StringIds.clearableHint),
                focusable = true,
                imeAction = EditorInfo.IME_ACTION_DONE,
                showClear = true,
                editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                        hideKeyBoardAndClearFocus()
                    // Also left unconsumed. Only the Done action hides the keyboard and clears
                    // focus.
                    false
                },
                iconResId = IconIds.clearableIcon,
                filters = listOf(
                    CellContext.createFilter(activity),
                    InputFilter.LengthFilter(WatchlistToCcpStorageMgr.EDITBOX_INPUT_LENGTH)
                )
            )
        }
    }
}
