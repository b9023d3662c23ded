package atws.shared.activity.orders.oe2

import android.os.Bundle
import android.view.View
import editor.EditorRequest

/**
 * The order ticket's editor sheet logic (Oe2EditorBottomSheetDialog): which field's editor is
 * active (first the request's), which editors are disabled, and the sheet's view, which shows
 * while an editor is active. The active editor is kept across the sheet's recreation.
 */
class EditorPresenter(private val dialogView: DialogView) {

    /** The sheet itself. */
    interface DialogView {
        fun dismiss()
    }

    /** The ticket that opened the sheet; told when the sheet closes. */
    interface EditorSheetHost {
        fun close()
    }

    var host: EditorSheetHost? = null
    private var request: EditorRequest? = null
    private var activeEditor: Oe2EditorType? = null
    private val disabledEditors = HashSet<Oe2EditorType>()
    private var view: View? = null

    fun restoreState(savedInstanceState: Bundle?, arguments: Bundle?) {
        request = arguments?.getParcelable(ARG_INITIALIZER_DATA)
        val saved = savedInstanceState?.getString(KEY_ACTIVE_EDITOR)
        activeEditor = if (saved != null) Oe2EditorType.valueOf(saved) else request?.editorType
    }

    fun saveState(outState: Bundle) {
        activeEditor?.let { outState.putString(KEY_ACTIVE_EDITOR, it.name) }
    }

    fun attachView(view: View) {
        this.view = view
        render()
    }

    fun clearEditor() {
        activeEditor = null
        render()
    }

    /** A disabled editor is not opened. */
    fun setActiveEditor(editorType: Oe2EditorType) {
        if (!disabledEditors.contains(editorType)) {
            activeEditor = editorType
            render()
        }
    }

    fun selectEditor(editorType: Oe2EditorType) = setActiveEditor(editorType)

    /** Disabling the active editor closes it. */
    fun enableEditor(enable: Boolean, editorType: Oe2EditorType) {
        if (enable) {
            disabledEditors.remove(editorType)
        } else {
            disabledEditors.add(editorType)
            if (activeEditor == editorType) {
                clearEditor()
            }
        }
    }

    /** The field's value changed (reason: what changed it); the active editor shows it again. */
    fun notifyEditorChanged(editorType: Oe2EditorType, reason: String) {
        if (activeEditor == editorType) {
            render()
        }
    }

    /** Back to the request's editor, all enabled. */
    fun reset() {
        disabledEditors.clear()
        activeEditor = request?.editorType
        render()
    }

    private fun render() {
        view?.visibility = if (activeEditor != null) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        const val ARG_INITIALIZER_DATA = "ARG_INITIALIZER_DATA"
        private const val KEY_ACTIVE_EDITOR = "ACTIVE_EDITOR"
    }
}
