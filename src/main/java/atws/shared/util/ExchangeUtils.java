package atws.shared.util;

import common.StringUtils;

import control.Record;

/** What a record says of its exchanges. */
public final class ExchangeUtils {
    private ExchangeUtils() {
    }

    /** Whether the record names its contract's primary (listing) exchange. */
    public static boolean hasPrimaryExchange(Record record) {
        return record != null && StringUtils.isNotEmpty(record.primaryExchange());
    }
}
