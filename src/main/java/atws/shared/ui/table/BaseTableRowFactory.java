package atws.shared.ui.table;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import alignment.ColumnAlignment;

/**
 * A column that makes the holders of its cells; the base of the table's columns.
 */
public class BaseTableRowFactory extends ColumnSpec {

    public BaseTableRowFactory() {
        super();
    }

    public BaseTableRowFactory(String id, int widthPercent) {
        super(id, widthPercent);
    }

    public BaseTableRowFactory(int widthPercent, int gravity, int cellResId, String[] headerTexts) {
        super(widthPercent, gravity, cellResId, headerTexts);
    }

    public BaseTableRowFactory(String id, int widthPercent, int gravity, int cellResId, String[] headerTexts) {
        super(id, widthPercent, gravity, cellResId, headerTexts);
    }

    /** The background kind of this factory's rows (0: the table's plain row background). */
    public int getBackgroundRowType() {
        return 0;
    }

    /** The column as the table's default kind of column: aligned by its kind. */
    public static <C extends ColumnSpec> C createDefault(C column) {
        return of(column, ColumnAlignment.DEFAULT);
    }

    /** The column as a secondary column: its values aligned at the end. */
    public static <C extends ColumnSpec> C createSecondary(C column) {
        return of(column, ColumnAlignment.VALUE);
    }

    public static <C extends ColumnSpec> C wrap(C column) {
        return column;
    }

    /** The columns made so far, by key: the last column made under a key stands for it. */
    private static final Map<String, BaseTableRowFactory> REGISTERED = new ConcurrentHashMap<>();

    public static void register(BaseTableRowFactory column) {
        if (column.getKey() != null) {
            REGISTERED.put(column.getKey(), column);
        }
    }
}
