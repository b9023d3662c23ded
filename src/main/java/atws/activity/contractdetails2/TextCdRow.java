package atws.activity.contractdetails2;

import atws.app.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.ColumnViewHolderProvider;
import atws.shared.util.BaseUIUtil;

import alignment.ColumnAlignment;

import rows.TableRow;

/**
 * Key/value cell for RelatedPositionsTableRow items. Subclasses supply the label and value text,
 * and optionally a color.
 */
public abstract class TextCdRow extends BaseTableRowFactory implements ColumnViewHolderProvider {

    public TextCdRow(String colKey, int columnType, int descriptionResId, String... mdcValues) {
        super(colKey, columnType, descriptionResId, R.id.contract_details_text_cell, mdcValues);
        setHeaderLayout(R.layout.base_key_value_cell_header);
        setValueViewId(R.id.base_portfolio_cell);
        setAlignment(ColumnAlignment.START);
    }

    /** The id of the cell's view that shows the value. */
    private int m_valueViewId;

    public abstract String getLabel();

    public int getValueViewId() {
        return m_valueViewId;
    }

    public void setValueViewId(int valueViewId) {
        m_valueViewId = valueViewId;
    }

    /** The layout of the spacer between this column's cells and the next column's. */
    private int m_spacerLayoutId;

    public int getSpacerLayoutId() {
        return m_spacerLayoutId;
    }

    public void setSpacerLayoutId(int spacerLayoutId) {
        m_spacerLayoutId = spacerLayoutId;
    }

    /** The cell's layout (set by setLayoutId). */
    public int getLayoutId() {
        return getCellLayout();
    }

    /** Whether a tap on the row may open the screen's drawer of row actions. */
    public boolean supportsDrawer() {
        return true;
    }

    /** The section's layout (its cell). */
    public void setLayout(int layoutId) {
        setCellLayoutId(layoutId);
    }

    /** The layout inflated into the section's content view. */
    public void setContentLayout(int layoutId) {
        setValueLayoutId(layoutId);
    }

    /** The view of the section's layout that holds its content. */
    public void setContentViewId(int viewId) {
        cellResId = viewId;
    }

    /**
     * null keeps the default text color.
     */
    public Integer getValueColor(RelatedPositionsTableRow model, Context context) {
        return null;
    }

    /**
     * When false, bindItem leaves the text color as it was: the default on a new holder, or an
     * earlier color on a reused view.
     */
    public boolean shouldColorValue() {
        return true;
    }

    public abstract CharSequence getValueText(RelatedPositionsTableRow row, Context context);

    @Override
    public ColumnViewHolder createViewHolder(View view) {
        return new TextCdRowHolder(view, getLabel());
    }

    public class TextCdRowHolder extends ColumnViewHolder {
        public final TextView valueView;

        public TextCdRowHolder(View parent, String label) {
            super(parent);
            TextView view = (TextView) BaseUIUtil.findView(parent, getValueViewId());
            valueView = view;
            view.setTextColor(getDefaultTextColor());
            // The label is used as the accessibility text of the value cell.
            BaseUIUtil.setAccessibilityText(view, null, label);
        }

        @Override
        public void bindItem(TableRow model) {
            // Other row types are ignored, so the view keeps its previous text.
            if (model instanceof RelatedPositionsTableRow) {
                RelatedPositionsTableRow linkRow = (RelatedPositionsTableRow) model;
                valueView.setText(getValueText(linkRow, valueView.getContext()));
                if (shouldColorValue()) {
                    Integer color = getValueColor(linkRow, valueView.getContext());
                    TextView textView = valueView;
                    textView.setTextColor(color != null ? color.intValue() : getDefaultTextColor());
                }
            }
        }
    }
}
