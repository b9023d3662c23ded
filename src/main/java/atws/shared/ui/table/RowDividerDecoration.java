package atws.shared.ui.table;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The line between two rows of a vertical table.
 */
public class RowDividerDecoration extends DividerItemDecoration {

    public RowDividerDecoration(Context context) {
        super(context, VERTICAL);
    }
}
