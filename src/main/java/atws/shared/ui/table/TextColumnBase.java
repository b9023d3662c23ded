package atws.shared.ui.table;

import android.view.View;

import atws.shared.util.BaseUIUtil;
import common.StringUtils;
import control.ContractRecord;
import control.Record;
import rows.TableRow;

/**
 * A text cell that shows its column's value of the row's record, colored by the value's sign.
 * The text comes through getText(record), formatValue(record) and getDisplayValue(record), the
 * column's value by default.
 */
public class TextColumnBase extends ColoredTextCell {
    private TableRow boundRow;

    public TextColumnBase(View view, int textViewId, int columnType) {
        super(view, textViewId, columnType);
    }

    /** Whether a changed value flashes the cell; a column whose colours carry meaning of their own turns it off. */
    public boolean isFlashEnabled() {
        return true;
    }

    /** Whether the cell takes the row's highlight colour. */
    public boolean isHighlightEnabled() {
        return true;
    }

    @Override
    public void bind(int position, TableRow row) {
        boundRow = row;
        super.bind(position, row);
    }

    @Override
    public int getColorIndex(TableRow row) {
        ContractRecord record = ColumnSpec.getRecord(row);
        String text = getCellText(row);
        return record instanceof Record ? BaseUIUtil.getColorCodeForRecord((Record) record, text, false) : BaseUIUtil.colorCodeOf(text);
    }

    @Override
    public boolean isValueAvailable() {
        return StringUtils.isNotEmpty(getCellText(boundRow));
    }

    @Override
    public void bindDefault(TableRow row) {
        bindCell(row, 0);
    }

    /** Puts the row's text into the cell. */
    public void bindCell(TableRow row, int flags) {
        if (getTextView() != null) {
            getTextView().setText(getCellText(row));
        }
    }

    @Override
    public String getCellText(TableRow row) {
        ContractRecord record = ColumnSpec.getRecord(row);
        String text = record != null ? getPrimaryValue(record) : null;
        return text != null ? text : "";
    }

    /** The cell's main value for the record. */
    public String getPrimaryValue(ContractRecord record) {
        return record != null ? getText(record) : "";
    }

    public String cellValue(TableRow row) {
        return cellText(row);
    }

    /** The row's state (rowState): ROW_STATE_UNAVAILABLE, ROW_STATE_NO_RECORD or 0. */
    public int rowType(TableRow row) {
        return rowState(row);
    }

    public boolean isDataAvailable() {
        return isValueAvailable();
    }

    public String getText(ContractRecord record) {
        return formatValue(record);
    }

    public String formatValue(ContractRecord record) {
        return getDisplayValue(record);
    }

    public String getDisplayValue(ContractRecord record) {
        return valueText(record);
    }

    public String valueText(ContractRecord record) {
        ColumnSpec column = getColumn();
        return column != null ? column.getValueText(record) : "";
    }

    public String cellText(TableRow row) {
        return getCellText(row);
    }

    /** The row's state for the cell: ROW_STATE_NO_RECORD without a record, ROW_STATE_UNAVAILABLE when its value is empty, else 0. */
    public int rowState(TableRow row) {
        if (ColumnSpec.getRecord(row) == null) {
            return ROW_STATE_NO_RECORD;
        }
        return StringUtils.isNotEmpty(getCellText(row)) ? 0 : ROW_STATE_UNAVAILABLE;
    }

    public static final int ROW_STATE_UNAVAILABLE = 2;
    public static final int ROW_STATE_NO_RECORD = 4;

    public int textColor(TableRow row, int state) {
        return getTextColor(row);
    }

    /** Whether a value the server doesn't have shows as empty (true) or as "???" (false). */
    public boolean allowsUnavailable() {
        return false;
    }

    /** The value of the row that the cell's style follows. */
    public String getStyleFor(TableRow row) {
        return getCellText(row);
    }

    public String getRowValue(TableRow row) {
        return getCellText(row);
    }

    @Override
    public int getColor(TableRow row) {
        return getTextColor(row);
    }

    /** The market data field of the cell: the column's first one. */
    public int getFieldId() {
        ColumnSpec column = getColumn();
        Integer[] ids = column != null ? column.getFieldIds() : null;
        return ids != null && ids.length > 0 && ids[0] != null ? ids[0] : 0;
    }

    /** A value the row gives for this cell in place of the rule's; Integer.MAX_VALUE when none. */
    public int getCustomValue(TableRow row) {
        return Integer.MAX_VALUE;
    }

    public int getCustomColor(TableRow row) {
        return getCustomValue(row);
    }

    public int getMinWidth(TableRow row, int columnIndex) {
        ColumnSpec column = getColumn();
        return column != null ? column.getMinWidth() : 0;
    }
}
