package atws.activity.contractdetails;

import android.app.Activity;

import app.contract.SecurityType;

import common.StringUtils;

import control.Record;
import control.RecordWithLegs;

import java.util.Arrays;
import java.util.Map;

/**
 * The option flags of a record (its OPTION_FLAG field, codes separated by commas): "NT" the
 * contract can't be traded here, "SW" its position can be swapped for another; and the record's
 * general flags (FLAGS), shown as a banner on the order screen.
 */
public final class OptionFlagHelper {
    public static final String NON_TRADEABLE = "NT";
    public static final String SWAP = "SW";

    private OptionFlagHelper() {
    }

    private static boolean hasCode(Record record, String code) {
        String flag = record != null ? record.getOptionFlag() : null;
        return StringUtils.isNotEmpty(flag) && Arrays.asList(flag.split(",")).contains(code);
    }

    /** The record has an option flag. */
    public static boolean hasFlag(Record record) {
        return record != null && StringUtils.isNotEmpty(record.getOptionFlag());
    }

    /** The record has general flags to show. */
    public static boolean hasFlags(Record record) {
        return record != null && record.getFlags().length > 0;
    }

    /** The flags as one line: "Halted, Short sale restricted". */
    public static String formatFlags(String[] flags) {
        StringBuilder sb = new StringBuilder();
        for (String flag : flags) {
            if (StringUtils.isNotEmpty(flag)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(flag.trim());
            }
        }
        return sb.toString();
    }

    public static boolean isNonTradeable(Record record) {
        return hasCode(record, NON_TRADEABLE);
    }

    /** Orders of the contract are placed here unless it is flagged non-tradeable. */
    public static boolean isAllowed(Record record) {
        return !isNonTradeable(record);
    }

    public static boolean isSupported(RecordWithLegs holder) {
        return isAllowed(holder.record());
    }

    public static boolean isSwapSupported(Record record) {
        return hasCode(record, SWAP);
    }

    /** An option or an option on a future. */
    public static boolean isOptionRecord(Record record) {
        return record != null && SecurityType.isOptionOrFop(SecurityType.fromCode(record.getSecType()));
    }

    /** The account's trading permissions page for what params name (e.g. "sectype" -> "OPT"). */
    public static void openTradingPermissions(Activity activity, Map<String, String> params) {
        ActivityNavigator.openTradingPermissions(activity, params, false);
    }
}
