package atws.shared.ui.table;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;

import rows.TableRow;

/**
 * A column of market data values: a header and a text cell that shows its value for each row.
 */
public class TableColumn extends BaseTableRowFactory {

    public TableColumn(String id, int widthPercent) {
        super(id, widthPercent);
    }

    public TableColumn(String id, int widthPercent, int gravity, int cellResId, String[] headerTexts) {
        super(id, widthPercent, gravity, cellResId, headerTexts);
    }

    /** The cell's border: a theme attribute naming its drawable, tinted by a colour resource. */
    public int borderColorRes;
    public int borderDrawableAttr;

    public void setBorderColor(int colorRes) {
        borderColorRes = colorRes;
    }

    public void setBorderDrawable(int drawableAttr) {
        borderDrawableAttr = drawableAttr;
    }

    /** Each cell that this column makes takes the column's border as its background. */
    @Override
    public RowHolder createCellHolder(View cell, boolean compact) {
        TypedValue value = new TypedValue();
        if (cell != null && borderDrawableAttr != 0
                && cell.getContext().getTheme().resolveAttribute(borderDrawableAttr, value, true) && value.resourceId != 0) {
            cell.setBackgroundResource(value.resourceId);
            if (borderColorRes != 0) {
                cell.setBackgroundTintList(ColorStateList.valueOf(cell.getContext().getColor(borderColorRes)));
            }
        }
        return super.createCellHolder(cell, compact);
    }

    public void setLayoutRes(int layoutId) {
        setCellLayoutId(layoutId);
    }

    /** A value column has a cell of its own: the plain text cell unless it names one. */
    @Override
    public int getCellLayout() {
        int layout = super.getCellLayout();
        return layout != 0 ? layout : atws.app.R.layout.table_text_cell;
    }

    /** A text cell that shows the column's value of its row. */
    public static class TableColumnHolder extends TextColumnBase {
        public TableColumnHolder(View view) {
            super(view, atws.app.R.id.textView, 0);
        }

        @Override
        public String getCellText(TableRow row) {
            ColumnSpec column = getColumn();
            Object value = column != null ? column.getValue(row) : null;
            return value != null ? value.toString() : "";
        }
    }
}
