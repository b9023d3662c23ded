package atws.shared.ui;

import android.view.View;

/**
 * Handles a view by clicking it.
 */
public class ClickViewHandler extends ScreenFragment {

    @Override
    public void handle(View v) {
        // Runs the view's click listener. The returned boolean is ignored.
        v.performClick();
    }
}
