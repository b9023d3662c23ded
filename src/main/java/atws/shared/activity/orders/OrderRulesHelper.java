package atws.shared.activity.orders;

import app.contract.SecurityType;
import control.Record;
import orders.OrderRequest;
import orders.OrderRulesResponse;

/** Order rules that follow from the contract's type. */
public final class OrderRulesHelper {
    private OrderRulesHelper() {
    }

    /** A cash quantity (an amount of money) may be ordered for stocks, funds, forex and crypto. */
    public static boolean supportsCashQuantity(SecurityType secType) {
        return SecurityType.stockOnly.contains(secType) || SecurityType.FOREX == secType || SecurityType.CRYPTO == secType;
    }

    /** The label the rules give a quantity of the contract; null without rules. */
    public static String quantityLabel(Record record, OrderRulesResponse rules) {
        return rules != null ? rules.contractLabel() : null;
    }

    /** The size a new order starts with: the order's own size, else the rules' default size; null without either. */
    public static Double defaultQuantity(Record record, OrderRequest order, OrderRulesResponse rules) {
        if (order != null && order.quantity != null) {
            return order.quantity.doubleValue();
        }
        return rules != null && rules.defaultValues().has("quantity") ? rules.defaultValues().optDouble("quantity") : null;
    }

    /** The price a quantity is worked out at: the given price, else the contract's last price. */
    public static Double referencePrice(Record record, Double price, OrderRulesResponse rules) {
        return price != null ? price : effectivePrice(record, null, rules);
    }

    /** The price a quantity is worked out at: the order's limit price, else the contract's last price. */
    public static Double effectivePrice(Record record, OrderRequest order, OrderRulesResponse rules) {
        if (order != null && order.limitPrice != null) {
            return order.limitPrice;
        }
        return rules != null && record != null && record.lastPrice() != null ? rules.parsePrice(record.lastPrice()) : null;
    }
}
