package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import rows.TableRow;

/**
 * The holder of a whole row laid out by one row layout. Its text views can shrink their text to
 * fit the column when the table asks for it.
 */
public class BaseRowHolder extends ColumnViewHolder {
    public static final String DETAILS_LABEL = resources.ResourceStrings.getString(atws.app.R.string.table_label_details);
    public static final String SNAPSHOT_LABEL = resources.ResourceStrings.getString(atws.app.R.string.table_label_snapshot);

    public final boolean columnTextAdjustable;

    public BaseRowHolder(View view) {
        this(view, false);
    }

    public BaseRowHolder(View view, boolean columnTextAdjustable) {
        super(view);
        this.columnTextAdjustable = columnTextAdjustable;
    }

    @Override
    public void bind(TableRow row) {
        View view = getView();
        if (view != null) {
            view.setActivated(row != null && row.isSelected());
        }
        super.bind(row);
    }

    public void setAdjustableText(TextView view, CharSequence text) {
        if (columnTextAdjustable && view instanceof AdjustableTextView) {
            ((AdjustableTextView) view).setOverflowMode(AdjustableTextView.OVERFLOW_SHRINK);
        }
        view.setText(text);
    }
}
