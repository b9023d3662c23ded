package bookview;

import android.app.Activity;
import android.content.Intent;

/**
 * The screen that shows a contract's book: the book trader activity, or the book section of
 * contract details.
 */
public interface BookView {
    /** The intent the screen was opened with (its contract). */
    Intent getIntent();

    /** Closes the book: a screen of its own closes. */
    default void closeBook() {
        if (this instanceof Activity) {
            ((Activity) this).finish();
        }
    }
}
