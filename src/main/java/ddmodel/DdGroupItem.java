package ddmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the direct debit and check lists that stands for a group: its name and value, a text,
 * a small table (one label a row; a value and a detail for each column of a row) and the detail
 * rows that open under it (getChildCount).
 */
public class DdGroupItem extends DdListItem {

    /**
     * One detail row under a group: its label, shown with the group's name and value.
     */
    public static class DdSubItem extends DdListItem {
        private final DdGroupItem m_group;
        private final String m_label;

        public DdSubItem(DdGroupItem group, String label) {
            super(TYPE_DETAIL);
            m_group = group;
            m_label = label;
        }

        public String getLabel() {
            return m_label;
        }

        public DdGroupItem getGroup() {
            return m_group;
        }
    }

    private final String m_name;
    private final String m_value;
    private final String m_text;
    private String[] m_labels = new String[0];
    private String[][] m_values = new String[0][];
    private String[][] m_details = new String[0][];
    private final List<DdSubItem> m_children = new ArrayList<>();

    public DdGroupItem(int type, String name, String value, String text) {
        super(type);
        m_name = name;
        m_value = value;
        m_text = text;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    public String getText() {
        return m_text;
    }

    /**
     * The table: labels[row], values[column][row] and details[column][row].
     */
    public void setTable(String[] labels, String[][] values, String[][] details) {
        m_labels = labels;
        m_values = values;
        m_details = details;
    }

    /** The label of row row, or null past the table. */
    public String getLabel(int row) {
        return row >= 0 && row < m_labels.length ? m_labels[row] : null;
    }

    public String getValueText(int column, int row) {
        return cell(m_values, column, row);
    }

    public String getDetailText(int column, int row) {
        return cell(m_details, column, row);
    }

    private static String cell(String[][] table, int column, int row) {
        if (column < 0 || column >= table.length || table[column] == null) {
            return null;
        }
        String[] col = table[column];
        return row >= 0 && row < col.length ? col[row] : null;
    }

    public DdSubItem addChild(String label) {
        DdSubItem child = new DdSubItem(this, label);
        m_children.add(child);
        return child;
    }

    public int getChildCount() {
        return m_children.size();
    }
}
