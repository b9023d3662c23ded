package columns;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.IdsSupplier;
import atws.shared.ui.table.RowHolder;
import rows.TableRowUtils;
import atws.shared.util.BaseUIUtil;

import control.ContractRecord;
import control.Record;

import portfolio.Position;

import rows.TableRow;

/**
 * A column of the position rows: its cell shows a text of the row's position, or of the row's
 * record for a row without a position, under the one of its titles that is selected (the header
 * index). Its cells and its header take the text styles the column sets.
 */
public abstract class BaseColumn extends BaseTableRowFactory implements IdsSupplier {
    private final int m_viewType;
    private int m_cellStyle;
    private int m_headerStyle;

    public BaseColumn(String key, int viewType, int widthPercent, int cellLayoutId, String[] titles) {
        this(key, viewType, widthPercent, Gravity.START, cellLayoutId, titles);
    }

    public BaseColumn(String key, int viewType, int widthPercent, int gravity, int cellLayoutId, String[] titles) {
        super(key, widthPercent, gravity, cellLayoutId, titles);
        m_viewType = viewType;
    }

    /** The position a row shows, or null for a row without one. */
    public static Position toPosition(TableRow row) {
        return TableRowUtils.getTableRowPosition(row);
    }

    /** The kind of cell the column's holders are made for. */
    @Override
    public int getViewType() {
        return m_viewType;
    }

    public void setCellStyle(int styleRes) {
        m_cellStyle = styleRes;
    }

    public void setHeaderStyle(int styleRes) {
        m_headerStyle = styleRes;
    }

    /** The index of the title shown: the cells show the text that goes with it. */
    public int getSelectedTitleIndex() {
        return headerIndex();
    }

    public boolean isVisibleByDefault() {
        return true;
    }

    public abstract String getPositionText(Position position);

    public abstract String getRecordText(Record record);

    /** Sets the header's text and gravity; the header style is applied before. */
    public void applyTextStyle(TextView view) {
        super.fillView(view);
    }

    @Override
    public void fillView(TextView view) {
        if (m_headerStyle != 0) {
            TextViewCompat.setTextAppearance(view, m_headerStyle);
        }
        applyTextStyle(view);
    }

    @Override
    public RowHolder createCellHolder(View cell, boolean compact) {
        RowHolder holder = super.createCellHolder(cell, compact);
        if (m_cellStyle != 0 && holder instanceof BaseColumnHolder) {
            TextView textView = ((BaseColumnHolder) holder).getTextView();
            if (textView != null) {
                TextViewCompat.setTextAppearance(textView, m_cellStyle);
            }
        }
        return holder;
    }

    /**
     * The holder of one cell: it shows the text of the row in its text view, coloured by the
     * value, or by the row when the row has a colour of its own.
     */
    public abstract static class BaseColumnHolder extends ColumnViewHolder {
        private final TextView m_textView;
        private final int m_viewType;

        public BaseColumnHolder(View view, int textViewId, int viewType) {
            super(view);
            m_textView = view != null ? view.findViewById(textViewId) : null;
            m_viewType = viewType;
        }

        public TextView getTextView() {
            return m_textView;
        }

        public int getViewType() {
            return m_viewType;
        }

        public BaseColumn column() {
            ColumnSpec column = getColumn();
            return column instanceof BaseColumn ? (BaseColumn) column : null;
        }

        /** The text of a position's cell. */
        public String getCellText(Position position) {
            BaseColumn column = column();
            return position != null && column != null ? column.getPositionText(position) : "";
        }

        /** The text of the row's cell: of its position, else of its record. */
        public String getText(TableRow row) {
            Position position = toPosition(row);
            if (position != null) {
                return getCellText(position);
            }
            ContractRecord record = ColumnSpec.getRecord(row);
            BaseColumn column = column();
            return record instanceof Record && column != null ? column.getRecordText((Record) record) : "";
        }

        /** The price state of the row's position (BaseUIUtil's colour codes). */
        public int getRowType(TableRow row) {
            return BaseUIUtil.getPositionColorCode(toPosition(row), false);
        }

        /**
         * The colour of the row itself, or Integer.MAX_VALUE when the row has none and its text's
         * colour follows the value: a frozen position shows in the secondary text colour.
         */
        public int getRowColor(TableRow row) {
            Position position = toPosition(row);
            if (position != null && position.isFrozen() && getContext() != null) {
                return BaseUIUtil.getThemeColor(getContext(), android.R.attr.textColorSecondary);
            }
            return Integer.MAX_VALUE;
        }

        /** The colour of the value shown for the row; Integer.MAX_VALUE: by the value itself. */
        public int getValueColor(TableRow row, String value) {
            return getRowColor(row);
        }

        /** The field the value colours follow: the title shown. */
        public int getColorMode() {
            BaseColumn column = column();
            return column != null ? column.displayMode() : 0;
        }

        @Override
        public int getTextColor(TableRow row) {
            int color = getRowColor(row);
            return color != Integer.MAX_VALUE ? color : BaseUIUtil.getColorForType(getText(row), getContext());
        }

        @Override
        public void bindRow(int index, TableRow row) {
            if (m_textView != null) {
                m_textView.setText(getText(row));
                m_textView.setTextColor(getTextColor(row));
            }
        }
    }
}
