package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import common.StringUtils;

/**
 * WARNING: Method calls in constructor
 */
public abstract class FixedColumnViewHolder extends FixedColumnBase {

    public FixedColumnViewHolder(View view, int fixedColumnTextViewId, int columnIndex) {
        // The base constructor must have set up the text view and its size before applyFixedColumn
        // reads them.
        super(view, fixedColumnTextViewId);
        // Sets up a fixed-column text view for a table cell. The constructor passes the view, its
        // text size and the column index to applyFixedColumn, which TextColumnHolder also calls.
        // That method configures the view only when it is a FixedColumnTextView and the index is
        // valid, and it borrows the column style from the parent when the parent supplies one.
        // setFixedColumn later moves an already configured view to another column.
        applyFixedColumn(view, columnIndex, getTextSize(), getTextView());
    }

    public static void applyFixedColumn(View view, int columnIndex, float textSize, TextView textView) {
        // Other text views and invalid column indexes are left untouched, without error.
        if (textView instanceof FixedColumnTextView && !StringUtils.isInvalidColumn(columnIndex)) {
            FixedColumnTextView fixedView = (FixedColumnTextView) textView;
            fixedView.setBaseTextSize(textSize);
            fixedView.setColumnIndex(columnIndex);

            // The column style is taken only from a parent view that implements ColumnStyle.
            if (view instanceof ColumnStyle) {
                fixedView.setColumnStyle((ColumnStyle) view);
            }
        }
    }

    public void setFixedColumn(int columnIndex) {
        TextView textView = getTextView();
        if (textView instanceof FixedColumnTextView) {
            FixedColumnTextView fixedView = (FixedColumnTextView) textView;
            // Moves an already configured view to another column; unlike applyFixedColumn, it does
            // not check the index.
            fixedView.updateColumnIndex(columnIndex);
        }
    }
}
