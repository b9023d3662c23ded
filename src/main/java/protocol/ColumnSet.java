package protocol;

import java.util.Collection;

import columns.ActionBarConfig;
import columns.ColumnIds;

/** The columns of a request as they go on the wire: column ids joined by ','. */
public class ColumnSet extends ActionBarConfig {
    /** The columns of a plain quote. */
    public static final ColumnSet DEFAULT = new ColumnSet(java.util.Arrays.asList(ColumnIds.SYMBOL, ColumnIds.LAST,
            ColumnIds.BID, ColumnIds.ASK, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT, ColumnIds.VOLUME));

    public ColumnSet(Collection<Integer> ids) {
        super(ids);
    }

    public static ColumnSet fromIds(Collection<Integer> ids) {
        return new ColumnSet(ids);
    }

    public static String encode(ColumnSet set) {
        return set == null ? "" : set.encode();
    }

    /** The ids of a wire text ("1,2,3"); bad entries are skipped. */
    public static ColumnSet decode(String text) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        if (text != null) {
            for (String s : text.split(",")) {
                try {
                    ids.add(Integer.valueOf(s.trim()));
                } catch (NumberFormatException ignored) {
                    // skipped
                }
            }
        }
        return new ColumnSet(ids);
    }
}
