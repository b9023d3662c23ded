package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import control.ContractRecord;
import control.Record;
import rows.QuoteRowItem;
import rows.TableRow;

/**
 * The row section under a quote row that shows the row's detail text: the contract's description.
 */
public class OrderEditFragmentHost extends BaseRowFactory {

    @Override
    public ColumnViewHolder createViewHolder(View view) {
        return new RowHolder(view);
    }

    /**
     * Holds the detail text view (the row view itself, or its view with id description).
     */
    public static class RowHolder extends ColumnViewHolder {
        private final TextView m_detailView;

        public RowHolder(View view) {
            super(view);
            m_detailView = view instanceof TextView ? (TextView) view : view.findViewById(R.id.description);
        }

        public TextView getDetailView() {
            return m_detailView;
        }

        public void setDetailText(CharSequence text) {
            m_detailView.setText(text);
        }

        public void setDetailLines(int detailLines) {
            m_detailView.setMaxLines(detailLines);
        }

        @Override
        public void bindRow(TableRow row) {
            if (row instanceof QuoteRowItem) {
                bindQuote((QuoteRowItem) row);
            }
        }

        public void bindQuote(QuoteRowItem quotesRow) {
            ContractRecord record = quotesRow.getContractRecord();
            String description = record instanceof Record ? ((Record) record).getDescription() : null;
            setDetailText(description);
            setDetailLines(1);
            m_detailView.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
