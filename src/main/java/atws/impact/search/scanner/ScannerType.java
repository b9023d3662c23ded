/*
 * Defines the two scanner kinds. Each kind carries a display name, a filters id, an instruments
 * id, and title and action string resource ids, all read through plain getters; getEntries returns
 * one entry list that is built once.
 */
package atws.impact.search.scanner;

import app.ids.StringIds2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScannerType {
    STOCKS("Stocks", "SM", "SQ", StringIds2.stocksScannerTitle, StringIds2.stocksScannerAction),
    ETFS("ETFS", "EM", "EQ", StringIds2.etfsScannerTitle, StringIds2.etfsScannerAction);

    /**
     * Built once, when the class initialises, from values(). getEntries therefore returns this
     * same list on every call, in declaration order: STOCKS, then ETFS.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int m_actionStringId;
    private final String m_filtersFixId;
    private final String m_instrumentsFixId;
    private final String m_name;
    private final int m_titleStringId;

    public final int getM_actionStringId() {
        return this.m_actionStringId;
    }

    public final String getM_filtersFixId() {
        return this.m_filtersFixId;
    }

    public final String getM_instrumentsFixId() {
        return this.m_instrumentsFixId;
    }

    public final String getM_name() {
        return this.m_name;
    }

    public final int getM_titleStringId() {
        return this.m_titleStringId;
    }

    /**
     * The second string is stored as the filters id and the third as the instruments id. For
     * example, STOCKS gets "SM" for filters and "SQ" for instruments, so swapping the two literals
     * swaps what each getter returns.
     */
    ScannerType(String name, String filtersFixId, String instrumentsFixId, int titleStringId, int actionStringId) {
        this.m_name = name;
        this.m_filtersFixId = filtersFixId;
        this.m_instrumentsFixId = instrumentsFixId;
        this.m_titleStringId = titleStringId;
        this.m_actionStringId = actionStringId;
    }

    public static EnumEntries<ScannerType> getEntries() {
        return $ENTRIES;
    }
}
