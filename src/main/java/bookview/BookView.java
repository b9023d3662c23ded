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

    /** Whether the book is a screen of its own (the book trader) rather than a section of another screen. */
    default boolean isStandalone() {
        return true;
    }

    /** The screen got a new intent (another contract, or a switch's result). */
    default void processNewIntent(Intent intent) {
    }

    /** The host screen shows another of its tabs. */
    default void onTabChanged(int position) {
    }

    /** Closes the book: a screen of its own closes. */
    default void closeBook() {
        if (this instanceof Activity) {
            ((Activity) this).finish();
        }
    }
}
