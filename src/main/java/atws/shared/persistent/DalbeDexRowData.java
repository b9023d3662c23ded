/*
 * Lists the option rows for three settings sections: strikes, time period and trading class. Each
 * row carries an id, a value for the server, a translated label and a label for the ellipsis menu.
 * findById resolves a row only within the named section.
 */
package atws.shared.persistent;

import java.util.HashMap;
import java.util.Map;

import common.StringUtils;
import app.ids.StringIds2;
import resources.ResourceStrings;

public enum DalbeDexRowData {
    /**
     * Localized labels are fetched once, when the enum class is initialized.
     */
    STRIKES_4("4", ResourceStrings.get(StringIds2.strikes_4)),
    STRIKES_8("8", ResourceStrings.get(StringIds2.strikes_8)),
    STRIKES_12("12", ResourceStrings.get(StringIds2.strikes_12)),
    STRIKES_20("20", ResourceStrings.get(StringIds2.strikes_20)),
    /**
     * Has a null server value and a label that differs from its ellipsis menu text.
     */
    STRIKES_ALL("All", null, ResourceStrings.get(StringIds2.all),
            ResourceStrings.get(StringIds2.all_strikes)),
    MONTH_1("1M", ResourceStrings.get(StringIds2.month_1)),
    MONTHS_3("3M", ResourceStrings.get(StringIds2.months_3)),
    MONTHS_6("6M", ResourceStrings.get(StringIds2.months_6)),
    YEAR_1("1Y", ResourceStrings.get(StringIds2.year_1)),
    YEARS_2("2Y", ResourceStrings.get(StringIds2.years_2)),
    MAX("MAX", "MAX", ResourceStrings.get(StringIds2.max), ResourceStrings.get(StringIds2.max_period)),
    ALL_CLASSES("All Classes", "All Classes", ResourceStrings.get(StringIds2.all_classes),
            ResourceStrings.get(StringIds2.all_trading_classes)),
    HIDE_WEEKLIES("Hide Weeklies", ResourceStrings.get(StringIds2.hide_weeklies));

    DalbeDexRowData(String id, String translatedValue) {
        // Short form: the id doubles as the server value and the label as the ellipsis menu value,
        // so STRIKES_4 sends "4".
        this(id, id, translatedValue, translatedValue);
    }

    DalbeDexRowData(String id, String serverValue, String translatedValue,
                         String ellipsisMenuValue) {

        this.m_id = id;
        this.m_translatedValue = translatedValue;
        this.m_ellipsisMenuValue = ellipsisMenuValue;
        this.m_serverValue = serverValue;
    }

    private static Map<String, DalbeDexRowData[]> m_sections = new HashMap<>();
    static {
        // Each row appears in exactly one section, and the order within a section is the order
        // findById searches.
        m_sections.put("STRIKES", new DalbeDexRowData[]{STRIKES_4, STRIKES_8,
                STRIKES_12,
                STRIKES_20, STRIKES_ALL});
        m_sections.put("TIME_PERIOD", new DalbeDexRowData[]{MONTH_1, MONTHS_3,
                MONTHS_6,
                YEAR_1, YEARS_2, MAX});
        m_sections.put("TRADING_CLASS", new DalbeDexRowData[]{ALL_CLASSES,
                HIDE_WEEKLIES});
    }

    private String m_id;
    private String m_translatedValue;
    private String m_ellipsisMenuValue;
    private String m_serverValue;

    public static DalbeDexRowData findById(String sectionId, String id) {
        // An unknown section or id gives null. For example, ("TIME_PERIOD", "3M") finds MONTHS_3,
        // but ("STRIKES", "3M") finds nothing.
        DalbeDexRowData[] sectionSettings = m_sections.get(sectionId);
        if (sectionSettings != null) {
            for (DalbeDexRowData setting : sectionSettings) {
                if (StringUtils.areEqual(setting.m_id, id)) {
                    return setting;
                }
            }
        }
        return null;
    }

    public String ellipsisMenuValue() {
        return m_ellipsisMenuValue;
    }

    public String id() {
        return m_id;
    }

    public String serverValue() {
        return m_serverValue;
    }

    public String translatedValue() {
        return m_translatedValue;
    }
}
