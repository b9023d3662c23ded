package atws.shared.ui;

import android.view.View;

/**
 * Something done to a view of a screen (ClickViewHandler clicks it).
 */
public abstract class ScreenFragment {

    public abstract void handle(View v);
}
