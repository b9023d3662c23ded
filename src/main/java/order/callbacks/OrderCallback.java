/*
 * Callbacks for an order's cancel, for a price change along with its original info, and for a
 * refresh.
 */
package order.callbacks;

import orders.OrderInfo;

public interface OrderCallback {
	public void onCancel();

	public void onPriceChanged(OrderInfo origInfo, Double newPrice);

	public void onRefresh();
}
