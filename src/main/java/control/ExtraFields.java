package control;

import columns.ActionBarConfig;
import columns.ColumnIds;

/**
 * Market data fields beyond a screen's own, asked for when the user turned the extended fields on
 * (PersistentState.extendedFieldsEnabled): the volume average, the 52-week range, the company's
 * figures and an option's implied volatility and open interest.
 */
public final class ExtraFields {
    public static final ActionBarConfig EXTENDED = new ActionBarConfig(
            ColumnIds.AVG_VOLUME, ColumnIds.WEEK52_HIGH, ColumnIds.WEEK52_LOW, ColumnIds.MARKET_CAP,
            ColumnIds.PE_RATIO, ColumnIds.DIVIDEND_YIELD, ColumnIds.IMPLIED_VOL, ColumnIds.OPEN_INTEREST);

    private ExtraFields() {
    }
}
