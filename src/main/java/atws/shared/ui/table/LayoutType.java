package atws.shared.ui.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kind of table (the watchlist, the portfolio, the option chain ...): it builds the table's
 * default layout and is known by its name, under which layouts are stored. Each type registers
 * itself when it is created, so forName finds every type that has been loaded.
 */
public class LayoutType {
    public static final Map<String, LayoutType> types = new LinkedHashMap<>();

    /** A table whose columns are all in one list. */
    public static final LayoutType DEFAULT = new LayoutType("DEFAULT");
    /** A table that shows only its leading column. */
    public static final LayoutType COMPACT = new LayoutType("COMPACT");

    public final String name;
    /** The columns of this kind of table come from the web column descriptors. */
    public final boolean webColumns;

    public LayoutType(String name) {
        this(name, false);
    }

    public LayoutType(String name, boolean webColumns) {
        this.name = name;
        this.webColumns = webColumns;
        synchronized (types) {
            types.put(name, this);
        }
    }

    public static LayoutType forName(String name) {
        synchronized (types) {
            return name != null ? types.get(name) : null;
        }
    }

    public String getName() {
        return name;
    }

    public String name() {
        return name;
    }

    public String getKey() {
        return name;
    }

    /** The type as it is handed to another screen: its name. */
    public String getValue() {
        return name;
    }

    /** How the columns of a table are styled. */
    public enum LAYOUT_STYLE {
        DEFAULT_STYLE,
        CONFIGURABLE_COLUMNS_STYLE
    }

    public boolean usesWebColumns() {
        return webColumns;
    }

    /** The default layout of this kind of table, under the given id. */
    public TableLayout createLayout(String layoutId) {
        return new TableLayout(layoutId, this, new ArrayList<ColumnSpec>(), new ArrayList<ColumnSpec>(), new ArrayList<ColumnSpec>());
    }

    @Override
    public String toString() {
        return name;
    }
}
