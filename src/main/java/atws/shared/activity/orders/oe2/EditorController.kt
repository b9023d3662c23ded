package atws.shared.activity.orders.oe2

import android.view.View
import editor.EditorRequest

/**
 * The focused ticket's editor logic (ImpactFocusedOrderController): which of the page's editors is
 * active, first the request's; its host (EditorSheet.Host, as the editor sheet's) opens it. An editor
 * type the host doesn't show is not selected.
 */
class EditorController(private val dismissListener: DismissListener) {

    /** Told when the editor closes. */
    interface DismissListener {
        fun dismiss()
    }

    private var host: EditorSheet.Host? = null
    private var activeEditor: Oe2EditorType? = null

    fun setHost(host: EditorSheet.Host) {
        this.host = host
    }

    fun init(request: EditorRequest) {
        activeEditor = request.editorType
    }

    /** The page's view is bound: the active editor opens. */
    fun bindView(view: View) {
        activeEditor?.let { select(it, null) }
    }

    /** The editor of the type becomes the active one (reason: what selected it); the host opens it. */
    fun select(editorType: Oe2EditorType, reason: String?) {
        val host = host ?: return
        if (host.visibleEditorTypes.contains(editorType)) {
            activeEditor = editorType
            host.openEditor(editorType)
        }
    }
}
