package atws.shared.sydalio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import atws.shared.ui.table.RowHolder;
import rows.TableRow;

/**
 * The cell of a web column (WebAppColumn) in a row: its text view shows the column's text of the
 * row; a cell layout with an icon view (iconViewId not 0) hands it to the subclass.
 */
public class WebAppBasedViewHolder extends RowHolder {
    private final TextView m_textView;
    private final ImageView m_iconView;

    public WebAppBasedViewHolder(WebAppColumn column, View view, int textViewId, int iconViewId, boolean compact) {
        super(view);
        setColumn(column);
        setCompact(compact);
        m_textView = view.findViewById(textViewId);
        m_iconView = iconViewId != 0 ? view.findViewById(iconViewId) : null;
    }

    public TextView textView() {
        return m_textView;
    }

    public ImageView getIconView() {
        return m_iconView;
    }

    /** Shows the column's text of the row; a missing row shows none. */
    @Override
    public void bindRow(int position, TableRow row) {
        super.bindRow(position, row);
        m_textView.setText(row != null ? getColumn().getText(row) : "");
    }
}
