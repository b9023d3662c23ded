package atws.shared.ui.table;

import android.view.View;

/**
 * A column that makes the holder of its cell's view.
 */
public interface ColumnViewHolderProvider {
    ColumnViewHolder createViewHolder(View view);
}
