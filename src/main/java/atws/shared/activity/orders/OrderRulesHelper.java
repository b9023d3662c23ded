package atws.shared.activity.orders;

import app.contract.SecurityType;

/** Order rules that follow from the contract's type. */
public final class OrderRulesHelper {
    private OrderRulesHelper() {
    }

    /** A cash quantity (an amount of money) may be ordered for stocks, funds, forex and crypto. */
    public static boolean supportsCashQuantity(SecurityType secType) {
        return SecurityType.stockOnly.contains(secType) || SecurityType.FOREX == secType || SecurityType.CRYPTO == secType;
    }
}
