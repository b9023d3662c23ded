package impact;

import atws.activity.navmenu.NavMenuItem;

/**
 * The account summary at the top of the impact menu: display texts of the account's values (null until they come)
 * and the amounts its invested/cash chart and colours are computed from (NaN while unknown).
 */
public class ImpactNavigationAccountSummaryItem implements NavMenuItem {

    private final String m_title;
    private final String m_netLiquidation;
    private final double m_netLiquidationAmount;
    private final String m_secondaryValue;
    private final String m_cash;
    private final double m_cashAmount;
    private final double m_investedAmount;
    private final String m_dailyPnl;
    private final String m_dailyPnlHint;
    private final String m_buyingPower;

    public ImpactNavigationAccountSummaryItem(String title, String netLiquidation, double netLiquidationAmount,
            String secondaryValue, String cash, double cashAmount, double investedAmount, String dailyPnl,
            String dailyPnlHint, String buyingPower) {
        m_title = title;
        m_netLiquidation = netLiquidation;
        m_netLiquidationAmount = netLiquidationAmount;
        m_secondaryValue = secondaryValue;
        m_cash = cash;
        m_cashAmount = cashAmount;
        m_investedAmount = investedAmount;
        m_dailyPnl = dailyPnl;
        m_dailyPnlHint = dailyPnlHint;
        m_buyingPower = buyingPower;
    }

    @Override
    public Type getType() {
        return Type.IMPACT_ACCOUNT_SUMMARY;
    }

    public String title() {
        return m_title;
    }

    public String netLiquidation() {
        return m_netLiquidation;
    }

    public double netLiquidationAmount() {
        return m_netLiquidationAmount;
    }

    public String secondaryValue() {
        return m_secondaryValue;
    }

    public String cash() {
        return m_cash;
    }

    public double cashAmount() {
        return m_cashAmount;
    }

    public double investedAmount() {
        return m_investedAmount;
    }

    public String dailyPnl() {
        return m_dailyPnl;
    }

    public String dailyPnlHint() {
        return m_dailyPnlHint;
    }

    public String buyingPower() {
        return m_buyingPower;
    }
}
