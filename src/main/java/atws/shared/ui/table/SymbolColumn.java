package atws.shared.ui.table;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import rowdata.RowData;

/**
 * The symbol column of a watchlist's rows, as its edit screen shows it.
 */
public final class SymbolColumn {

    private SymbolColumn() {
    }

    /**
     * The symbol cell of a row: the contract's symbol (in bold) and, when the row asks for it, its
     * description. The cell takes widthPercent of the row's width.
     */
    public static class CellHolder {
        public final TextView symbolView;
        public final int widthPercent;
        public final boolean showDescription;

        public CellHolder(View parent, int widthPercent, boolean showDescription) {
            this.symbolView = parent.findViewById(R.id.symbol);
            this.widthPercent = widthPercent;
            this.showDescription = showDescription;
            if (symbolView != null) {
                // The symbol takes at most its share of the row, so the row's other views stay in sight.
                symbolView.setMaxWidth(parent.getResources().getDisplayMetrics().widthPixels * widthPercent / 100);
            }
        }

        /** The style of the symbol's part in the text. */
        public int getHighlightStyle() {
            return Typeface.BOLD;
        }

        /** The symbol of the row's contract; with showDescription, its description after it. */
        public CharSequence getSymbolText(RowData item) {
            String symbol = item.getRecord().getSymbol();
            String text = symbol != null ? symbol : "";
            String description = item.getRecord().getDescription();
            if (showDescription && description != null && !description.isEmpty()) {
                text = text + " " + description;
            }
            return text;
        }

        public void update(RowData item) {
            if (symbolView != null) {
                symbolView.setText(getSymbolText(item));
            }
        }
    }
}
