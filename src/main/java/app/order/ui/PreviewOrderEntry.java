/*
 * Order entry subscription that passes base price, price cap and order rules to one OrderPreview,
 * built in the constructor from this subscription and the given rules. Each override forwards in a
 * single line.
 */
package app.order.ui;

import atws.shared.activity.base.BaseSubscription;

import orderpanel.OrderPreview;
import orderpanel.OrderPreviewHost;

import orders.OrderRulesResponse;

/** Order entry subscription delegating its price handling to OrderPreview. */
public class PreviewOrderEntry extends OrderEntryBase implements OrderPreviewHost {

    public final OrderPreview preview;

    public PreviewOrderEntry(BaseSubscription.SubscriptionKey key, OrderRulesResponse orderRules) {
        super(key);
        preview = new OrderPreview(this, orderRules);
    }

    /**
     * The base price goes in through applyBasePrice and is read back through basePrice().
     */
    @Override public void setBasePrice(double basePrice) { preview.applyBasePrice(basePrice); }
    @Override public void updatePriceCap(Long conid, double price) { preview.applyPriceCap(conid, price); }
    @Override public OrderRulesResponse getOrderRules() { return preview.rules(); }
    @Override public double getBasePrice() { return preview.basePrice(); }
}
