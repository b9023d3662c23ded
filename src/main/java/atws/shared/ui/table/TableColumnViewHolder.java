package atws.shared.ui.table;

import android.view.View;

/**
 * The holder of a market data column's cell.
 */
public class TableColumnViewHolder extends ColumnViewHolder {

    public TableColumnViewHolder(View view) {
        super(view);
    }
}
