package orderpanel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import control.RecordListener;

/**
 * The screen a book trader order panel lives in: its views, its title, and the one-tap guard that
 * runs a button's action (OrderEntryActivity.startOnce); it hears the contract's record.
 */
public interface PanelHost extends RecordListener {
    Activity getActivity();

    TextView getTitleTextView();

    <T extends View> T findViewById(int id);

    LayoutInflater getLayoutInflater();

    void startOnce(int id);

    /** The panel's settings changed (by the user, or not): the order is built from them again. */
    void updateOrder(boolean changedByUser);

    /** The size of the panel's rows against the default: the screen's font scale. */
    default float getScale() {
        return getActivity().getResources().getConfiguration().fontScale;
    }
}
