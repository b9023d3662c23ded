package atws.shared.sydalio;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.LayoutType;
import utils.Logger;

/**
 * Helpers of the web column chooser: the two web columns every table starts with, and the check of
 * a table's web columns.
 */
public final class SydaLioUtil {
    public static final WebAppColumn PRIMARY_WEB_COLUMN = new WebAppColumn("PRIMARY", LayoutType.DEFAULT);
    public static final WebAppColumn SECONDARY_WEB_COLUMN = new WebAppColumn("SECONDARY", LayoutType.DEFAULT);

    private SydaLioUtil() {
    }

    /** Drops repeated web columns (the later ones), logging each under the caller's name. */
    public static void validateColumns(List<ColumnSpec> columns, String tableName, String caller) {
        Set<String> seen = new HashSet<>();
        for (Iterator<ColumnSpec> it = columns.iterator(); it.hasNext(); ) {
            ColumnSpec column = it.next();
            if (!seen.add(column.getId())) {
                Logger.warn(caller + ": dropped repeated column " + column.getId() + " of " + tableName);
                it.remove();
            }
        }
    }
}
