package atws.shared.sydalio;

import android.view.Gravity;

import java.util.List;

import atws.shared.ui.table.LayoutType;
import atws.shared.ui.table.TableColumn;

import control.ContractRecord;
import control.Record;
import column.WebAppColumnsDescriptorWrapper;

/**
 * A table column described by the web column descriptors: its id is the descriptor's id and its
 * header the descriptor's name. Two web columns of the same descriptor are the same column.
 */
public class WebAppColumn<T> extends TableColumn {
    public final LayoutType table;

    public WebAppColumn(String descriptorId, LayoutType table) {
        super(descriptorId, DEFAULT_POSITION, Gravity.END, 0, new String[]{headerOf(descriptorId)});
        this.table = table;
    }

    private static String headerOf(String descriptorId) {
        WebAppColumnsDescriptorWrapper.ColumnDescriptor descriptor = WebAppColumnsDescriptorWrapper.descriptor(descriptorId);
        return descriptor != null && descriptor.name != null ? descriptor.name : descriptorId;
    }

    /** The market data fields of its descriptor. */
    @Override
    public Integer[] fieldIds() {
        List<WebAppColumnsDescriptorWrapper.FieldDescriptor> fields = getColumnData().fields();
        Integer[] ids = new Integer[fields.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = fields.get(i).fieldId();
        }
        return ids;
    }

    /** The record's value of the descriptor's first field. */
    @Override
    public String getCellText(ContractRecord record) {
        Integer[] ids = fieldIds();
        String value = ids.length > 0 && record instanceof Record ? ((Record) record).value(ids[0]) : null;
        return value != null ? value : "";
    }

    @Override
    public String getWebAppKey() {
        return getId();
    }

    /** A tap on this column's cell picks the other side of the order: a bid column (a tap on a bid sells, as on BidColumn). */
    public boolean isToggle() {
        return getId() != null && getId().toLowerCase(java.util.Locale.US).contains("bid");
    }

    /** The column's descriptor (an empty one when the descriptors don't know the id). */
    public WebAppColumnsDescriptorWrapper.ColumnDescriptor getColumnData() {
        WebAppColumnsDescriptorWrapper.ColumnDescriptor descriptor = WebAppColumnsDescriptorWrapper.descriptor(getId());
        return descriptor != null ? descriptor : new WebAppColumnsDescriptorWrapper.ColumnDescriptor(getId(), null, null, null);
    }

    public String getWebColumnId() {
        return getId();
    }

    /** The legacy id of the column that this web column replaces (its own id when none). */
    @Override
    public String getColumnId() {
        String legacyId = getColumnData().legacyId;
        return legacyId != null ? legacyId : getId();
    }

    /** Cells of web columns are laid out compact when more than three of them share the row. */
    public static boolean isCompactLayout(List columns) {
        int count = 0;
        for (Object column : columns) {
            if (column instanceof WebAppColumn) {
                count++;
            }
        }
        return count > 3;
    }

    /** Text styles apply to the cells of a row unless it holds web columns. */
    public static boolean acceptsTextFormatting(List columns) {
        for (Object column : columns) {
            if (column instanceof WebAppColumn) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebAppColumn && getId() != null && getId().equals(((WebAppColumn) o).getId());
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }
}
