package atws.shared.ui;

import android.view.View;

/**
 * The adapter that a ViewHolderBase.Holder belongs to.
 */
public interface HolderAdapter {
    Object getItemAt(int position);

    int getItemCount();

    /** A tap on the row at position; by default nothing happens. */
    default void onItemClick(int position, View view) {
    }
}
