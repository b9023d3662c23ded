package atws.shared.activity.orders;

import android.app.Activity;
import android.widget.Toast;

import app.contract.SecurityType;
import atws.app.R;
import control.Record;
import java.util.HashSet;
import java.util.Set;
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

    /** The contract is quoted in another unit than the currency it trades in (as pence for pounds): a price magnifier stands between them. */
    public static boolean hasPriceMagnifier(Record record, OrderRulesResponse rules) {
        String quoted = record != null ? record.currency() : null;
        return rules != null && quoted != null && !quoted.equals(rules.tradingCurrency());
    }

    private static final Set<String> s_amountNoticeShown = new HashSet<>();

    /** The rules warn about an order by amount: the notice shows once a contract (in a session). */
    public static void showAmountNotice(String conid, OrderRulesResponse rules, Activity activity) {
        if (activity != null && rules != null && rules.hasAmountWarning() && s_amountNoticeShown.add(conid)) {
            Toast.makeText(activity, R.string.amount_notice, Toast.LENGTH_LONG).show();
        }
    }
}
