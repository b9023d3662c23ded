package atws.shared.ui.table;

import atws.shared.sydalio.WebAppColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The columns of one table: the leading (fixed) columns, the primary columns the user picks, the
 * secondary columns that come from the web column descriptors, and the extra columns the row
 * layout shows beside the leading ones. Hidden columns were picked once and are kept out of view.
 * Every change of the columns raises the layout's version, so tables built for an older version
 * rebuild their cells.
 */
public class TableLayout {
    public final String id;
    public final LayoutType type;
    public final List<ColumnSpec> fixed = new ArrayList<>();
    public final List<ColumnSpec> primary = new ArrayList<>();
    public final List<ColumnSpec> secondary = new ArrayList<>();
    public final List<ColumnSpec> extra = new ArrayList<>();
    public final List<ColumnSpec> hidden = new ArrayList<>();
    public int version;

    /** A layout of these columns alone. */
    public TableLayout(List columns) {
        this(null, LayoutType.DEFAULT, Collections.emptyList(), columns, Collections.emptyList());
    }

    public TableLayout(String id, LayoutType type, ColumnSpec mainColumn, List primaryColumns, List extraColumns) {
        this(id, type, mainColumn != null ? Collections.singletonList(mainColumn) : Collections.emptyList(), primaryColumns, extraColumns);
    }

    public TableLayout(String id, LayoutType type, List fixedColumns, List primaryColumns, List extraColumns) {
        this.id = id;
        this.type = type != null ? type : LayoutType.DEFAULT;
        addAll(fixed, fixedColumns);
        addAll(primary, primaryColumns);
        addAll(extra, extraColumns);
    }

    public static List<ColumnSpec> of(ColumnSpec... columns) {
        return columnsOf(columns);
    }

    public static List<ColumnSpec> columnsOf(ColumnSpec... columns) {
        List<ColumnSpec> list = new ArrayList<>();
        Collections.addAll(list, columns);
        return list;
    }

    private static void addAll(List<ColumnSpec> to, List from) {
        if (from != null) {
            for (Object column : from) {
                if (column != null) {
                    to.add((ColumnSpec) column);
                }
            }
        }
    }

    // ---- identity

    public String getId() {
        return id;
    }

    public String getLayoutId() {
        return id;
    }

    /** The key of the layout among its type's layouts: its id, or the type's name for an unnamed one. */
    public String getLayoutKey() {
        return id != null ? id : type.getName();
    }

    public LayoutType getType() {
        return type;
    }

    public LayoutType getLayoutType() {
        return type;
    }

    public LayoutType descriptor() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public int columnsVersion() {
        return version;
    }

    /** Marks the columns changed: tables built for this layout rebuild their cells. */
    public void invalidate() {
        version++;
    }

    // ---- column lists

    public List<ColumnSpec> fixedColumns() {
        return fixed;
    }

    /** The data columns, shown side by side and scrolled together: the primary then the secondary ones. */
    public List<ColumnSpec> scrollableColumns() {
        List<ColumnSpec> list = new ArrayList<>(primary);
        list.addAll(secondary);
        return list;
    }

    /** The columns the row layout shows beside the leading ones. */
    public List<ColumnSpec> secondaryColumns() {
        return extra;
    }

    public List<ColumnSpec> allColumns() {
        List<ColumnSpec> list = new ArrayList<>(fixed);
        list.addAll(primary);
        list.addAll(secondary);
        list.addAll(extra);
        return list;
    }

    public List<ColumnSpec> getColumns() {
        return allColumns();
    }

    /** The ids of all the layout's columns. */
    public List<String> allColumnIds() {
        return idsOf(allColumns());
    }

    /** The ids of the columns a row shows first (its preview): the primary ones. */
    public List<String> previewColumns() {
        return idsOf(primary);
    }

    private static List<String> idsOf(List<ColumnSpec> columns) {
        List<String> ids = new ArrayList<>();
        for (ColumnSpec column : columns) {
            ids.add(column.getId());
        }
        return ids;
    }

    /** The web columns of the layout, in its order (the cells of a market data panel). */
    public List<ColumnSpec> webAppColumns() {
        List<ColumnSpec> list = new ArrayList<>();
        for (ColumnSpec column : allColumns()) {
            if (column instanceof WebAppColumn) {
                list.add(column);
            }
        }
        return list;
    }

    /** The security type of a market data panel's layout: the panels' layouts are kept under the type's key (BaseLayoutManager.marketDataPanelLayout). */
    public String getSecType() {
        return getId();
    }

    public List<ColumnSpec> getColumnsList() {
        return allColumns();
    }

    public List<ColumnSpec> getPrimaryColumns() {
        return primary;
    }

    public void setPrimaryColumns(List<ColumnSpec> columns) {
        primary.clear();
        addAll(primary, columns);
        invalidate();
    }

    public List<ColumnSpec> getSecondaryColumns() {
        return secondary;
    }

    public void setSecondaryColumns(List<ColumnSpec> columns) {
        secondary.clear();
        addAll(secondary, columns);
        invalidate();
    }

    public List<ColumnSpec> getExtraColumns() {
        return extra;
    }

    public List<ColumnSpec> getHiddenColumns() {
        return hidden;
    }

    /** The column with this id (or name), or null. */
    public ColumnSpec findColumn(String name) {
        if (name == null) {
            return null;
        }
        for (ColumnSpec column : allColumns()) {
            if (name.equals(column.getId()) || name.equals(column.getName())) {
                return column;
            }
        }
        return null;
    }

    /** The market data fields all columns show, each once. */
    public List<Integer> getFieldIds() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (ColumnSpec column : allColumns()) {
            Integer[] fields = column.getFieldIds();
            if (fields != null) {
                for (Integer field : fields) {
                    if (field != null) {
                        ids.add(field);
                    }
                }
            }
        }
        return new ArrayList<>(ids);
    }

    public int[] getFlags() {
        List<Integer> ids = getFieldIds();
        int[] flags = new int[ids.size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = ids.get(i);
        }
        return flags;
    }

    // ---- behaviour

    /** Old stored layouts of a web-column table get their columns moved to web columns. */
    public boolean needsMigration() {
        return type.usesWebColumns();
    }

    /** The user picks the columns of a web-column table in the column chooser. */
    public boolean isSydaLioEnabled() {
        return type.usesWebColumns();
    }

    /** Header texts are fitted to one size when more than one data column shares the header. */
    public boolean isHeaderTextAutoSized() {
        return scrollableColumns().size() > 1;
    }

    public boolean adjustHeaderFont() {
        return isHeaderTextAutoSized();
    }

    /** Puts back the columns the layout's type gives by default. */
    public void resetColumns() {
        TableLayout defaults = type.createLayout(id);
        primary.clear();
        primary.addAll(defaults.primary);
        secondary.clear();
        secondary.addAll(defaults.secondary);
        hidden.clear();
        invalidate();
    }

    public void reset() {
        resetColumns();
    }

    @Override
    public String toString() {
        return "TableLayout[id=" + id + ", type=" + type + ", version=" + version + ", columns=" + allColumns() + "]";
    }
}
