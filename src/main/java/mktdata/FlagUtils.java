package mktdata;

import java.util.List;

import columns.ActionBarConfig;
import protocol.ColumnSet;

/**
 * The market data columns of a request: as a list of ids, and as the request's wire text.
 */
public final class FlagUtils {

    private FlagUtils() {
    }

    public static List<Integer> toFlagList(ActionBarConfig flags) {
        return flags.toList();
    }

    /** The wire text of the columns ("1,2,3"). */
    public static String toRequestFlags(List<Integer> flags) {
        return ColumnSet.encode(ColumnSet.fromIds(flags));
    }
}
