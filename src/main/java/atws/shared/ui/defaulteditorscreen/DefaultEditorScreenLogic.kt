package atws.shared.ui.defaulteditorscreen

/**
 * The logic of an editor list (DefaultEditorPresenter): it owns the rows the adapter shows, and
 * the screen attaches to it to hear of their changes.
 */
interface DefaultEditorScreenLogic : DefaultEditorAdapter.DefaultEditorAdapterListener {
    fun attachFragmentLogic(view: DefaultEditorScreenView)
    fun detachFragmentLogic()
    fun undoLastRemoval()
    /** Keeps the groups' expanded states, so the list opens the same way next time. */
    fun saveGroupStates()
}
