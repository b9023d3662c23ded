package app.navmenu;

import atws.activity.navmenu.NavMenuItem;

/**
 * The impact menu's carbon offsets row: its entry, and the offsets the account has bought this year (null until
 * they are known).
 */
public class CarbonOffsetsMenuItem extends BasicNavMenuItem {

    private final OffsetData m_offsetData;

    public CarbonOffsetsMenuItem(MenuItemHolder holder, OffsetData offsetData) {
        super(holder, NavMenuItem.Type.CARBON_OFFSETS);
        m_offsetData = offsetData;
    }

    public OffsetData getOffsetData() {
        return m_offsetData;
    }

    /** No offsets known, or none bought: the row shows its plain title. */
    public boolean hasValidOffset() {
        return m_offsetData == null || !(m_offsetData.tons() > 0);
    }

    /** The offsets, in tons of CO2. */
    public static class OffsetData {
        private final double m_tons;

        public OffsetData(double tons) {
            m_tons = tons;
        }

        public double tons() {
            return m_tons;
        }
    }
}
