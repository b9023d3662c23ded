package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import rows.QuoteRowItem;
import rows.TableRow;

/**
 * A cell that shows one text view: the column's text of the row.
 */
public class TextViewHolder extends ColumnViewHolder {
    private final TextView textView;

    public TextViewHolder(View view) {
        this(view, R.id.textView);
    }

    public TextViewHolder(View view, int textViewId) {
        super(view);
        View found = view == null ? null : view instanceof TextView ? view : view.findViewById(textViewId);
        textView = found instanceof TextView ? (TextView) found : null;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void update(TableRow row) {
        if (textView != null) {
            ColumnSpec column = getColumn();
            textView.setText(column != null && row != null ? column.getText(row) : "");
        }
    }

    /** A text cell of a quote row: quote rows are bound by updateQuote. */
    public static class Cell extends TextViewHolder {
        public Cell(View view) {
            super(view);
        }

        @Override
        public void update(TableRow row) {
            if (row instanceof QuoteRowItem) {
                getTextView().setVisibility(View.VISIBLE);
                updateQuote((QuoteRowItem) row);
            } else {
                super.update(row);
            }
        }

        public void updateQuote(QuoteRowItem row) {
            getTextView().setText(row.getDisplayText());
        }
    }
}
