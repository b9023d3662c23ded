package app.navmenu;

import atws.activity.navmenu.NavMenuItem;

/**
 * The account summary row of the menu: the account's values as display texts (null until they come), each with the
 * hint its info icon shows, and whether the row is collapsed (null: not decided yet).
 */
public class AccountSummaryMenuItem implements NavMenuItem {

    private final String m_netLiquidation;
    private final String m_netLiquidationHint;
    private final String m_cash;
    private final String m_marketValue;
    private final String m_marketValueHint;
    private final String m_dailyPnl;
    private final String m_extraValue;
    private final String m_extraValueHint;
    private final Boolean m_collapsed;

    public AccountSummaryMenuItem(String netLiquidation, String netLiquidationHint, String cash, String marketValue,
            String marketValueHint, String dailyPnl, String extraValue, String extraValueHint, Boolean collapsed) {
        m_netLiquidation = netLiquidation;
        m_netLiquidationHint = netLiquidationHint;
        m_cash = cash;
        m_marketValue = marketValue;
        m_marketValueHint = marketValueHint;
        m_dailyPnl = dailyPnl;
        m_extraValue = extraValue;
        m_extraValueHint = extraValueHint;
        m_collapsed = collapsed;
    }

    @Override
    public Type getType() {
        return Type.ACCOUNT_SUMMARY;
    }

    public String netLiquidation() {
        return m_netLiquidation;
    }

    public String netLiquidationHint() {
        return m_netLiquidationHint;
    }

    public String cash() {
        return m_cash;
    }

    public String marketValue() {
        return m_marketValue;
    }

    public String marketValueHint() {
        return m_marketValueHint;
    }

    public String dailyPnl() {
        return m_dailyPnl;
    }

    public String extraValue() {
        return m_extraValue;
    }

    public String extraValueHint() {
        return m_extraValueHint;
    }

    public Boolean isCollapsed() {
        return m_collapsed;
    }
}
