package editor;

/**
 * Where the ticket's editor sheet takes a field's value from and types it into (the field's
 * editor on the ticket, orderbase.OrderEditorView).
 */
public interface EditorValueSource {
}
