package atws.shared.ui.table;

import android.view.View;

import java.util.List;

import atws.shared.activity.base.ActionHost;

import common.StringUtils;

import rows.TableRow;

/**
 * The row factory of a table whose rows can be selected one at a time: it makes the rows' holders
 * (by view type or by row) and keeps which row is selected, by its index and by its key, so that the
 * selection is found again in a new list of rows.
 */
public class TableRowAdapter extends BaseRowFactory {
    private int m_selectedIndex = -1;
    private String m_selectedKey;

    @Override
    public ColumnViewHolder createHolder(View view, int viewType) {
        return createViewHolder(view, viewType);
    }

    public ColumnViewHolder createViewHolder(View view, int rowType) {
        return createViewHolder(view);
    }

    @Override
    public ColumnViewHolder createRowHolder(View view, TableRow row) {
        return createRowViewHolder(view, row);
    }

    public ColumnViewHolder createRowViewHolder(View view, TableRow row) {
        return createViewHolder(view, 0);
    }

    /** Selects the row at this index of rows; true when the selection changed. */
    public boolean selectRow(int rowNumber, List rows) {
        if (rows == null || rowNumber < 0 || rowNumber >= rows.size()) {
            return false;
        }
        String key = ((TableRow) rows.get(rowNumber)).getKey();
        boolean changed = rowNumber != m_selectedIndex || !StringUtils.equals(key, m_selectedKey);
        m_selectedIndex = rowNumber;
        m_selectedKey = key;
        if (changed) {
            onRefresh();
        }
        return changed;
    }

    public boolean select(int rowNumber, List rows) {
        return selectRow(rowNumber, rows);
    }

    /** Selects the row of this key; false when no row has it. */
    public boolean selectByKey(String key, List rows) {
        int index = indexOfKey(key, rows);
        return index >= 0 && selectRow(index, rows);
    }

    /** Takes the new rows: the selected row is found again by its key, else nothing is selected. */
    public void reset(List rows) {
        int index = indexOfKey(m_selectedKey, rows);
        m_selectedIndex = index;
        if (index < 0) {
            m_selectedKey = null;
        }
    }

    public void clearSelection() {
        m_selectedIndex = -1;
        m_selectedKey = null;
    }

    public int getSelectedIndex() {
        return m_selectedIndex;
    }

    public String getSelectedKey() {
        return m_selectedKey;
    }

    public boolean isSelected(TableRow row) {
        return row != null && m_selectedKey != null && StringUtils.equals(m_selectedKey, row.getKey());
    }

    private static int indexOfKey(String key, List rows) {
        if (key == null || rows == null) {
            return -1;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (StringUtils.equals(key, ((TableRow) rows.get(i)).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** The actions of the screen the rows belong to; none by default. */
    public ActionHost getHost() {
        return null;
    }

    /** The selection changed: the table is drawn again. */
    public void onRefresh() {
    }
}
