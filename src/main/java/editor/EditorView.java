package editor;

import android.view.View;

/**
 * An editor that a ticket field opens for its value (the quantity's wheel editor ...): its view.
 */
public interface EditorView {
    View getView();
}
