package editor;

/**
 * The host of a field's editor (EditorView): it hears when the editor is done.
 */
public interface EditorHost {

    /** Told when the editor closes. */
    interface EditorListener {
        void onEditorDismissed(EditorView editor);
    }
}
