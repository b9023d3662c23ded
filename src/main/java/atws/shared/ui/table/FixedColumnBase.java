package atws.shared.ui.table;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import rows.TableRow;

/**
 * A cell that shows its value in one text view of the row.
 */
public class FixedColumnBase extends TableColumnViewHolder {
    private final TextView textView;
    private int indicatorColor;

    public FixedColumnBase(View view, int textViewId) {
        super(view);
        textView = findTextView(view, textViewId);
    }

    /** The text view of the cell: the view of this id, else the cell itself or its text view. */
    public static TextView findTextView(View view, int textViewId) {
        if (view == null) {
            return null;
        }
        View found = view.getId() == textViewId ? view : textViewId != 0 && textViewId != -1 ? view.findViewById(textViewId) : null;
        if (!(found instanceof TextView)) {
            found = view instanceof TextView ? view : view.findViewById(atws.app.R.id.textView);
        }
        return found instanceof TextView ? (TextView) found : null;
    }

    public TextView getTextView() {
        return textView;
    }

    public float getTextSize() {
        return textView != null ? textView.getTextSize() : 0f;
    }

    /** The text of the cell for a row: getText, which a cell overrides to show its own. */
    public String getCellText(TableRow row) {
        return getText(row);
    }

    /** The column's text of the row. */
    public String getText(TableRow row) {
        ColumnSpec column = getColumn();
        return column != null && row != null ? column.getText(row) : "";
    }

    public void bindDefault(TableRow row) {
        if (textView != null) {
            String text = getCellText(row);
            textView.setText(text != null ? text : "");
        }
    }

    @Override
    public void update(TableRow row) {
        bindDefault(row);
    }

    /** The color the cell's background starts from. */
    public int getBaseColor() {
        Drawable background = textView != null ? textView.getBackground() : null;
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    /** The color of the mark at the cell's edge; 0 removes it. */
    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (textView != null) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(color != 0 ? new IndicatorDrawable(color) : null, null, null, null);
        }
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    /** A small solid bar drawn before the text. */
    public static class IndicatorDrawable extends ColorDrawable {
        public IndicatorDrawable(int color) {
            super(color);
            setBounds(0, 0, 6, 24);
        }

        @Override
        public int getIntrinsicWidth() {
            return 6;
        }

        @Override
        public int getIntrinsicHeight() {
            return 24;
        }
    }
}
