/*
 * Passes errors to its OrderListener and wraps each successful response in an OrdersRequest that
 * echoes the response's identifying fields before handing it on.
 */
package orders;

import commands.ResponseCallback;

import fix.message.ServerResponse;

public class OrdersCommandBasic extends ResponseCallback {

    public final OrderListener processor;

    public OrdersCommandBasic(OrderListener processor) {
        this.processor = processor;
    }

    @Override
    public void onError(String s) {
        processor.onError(s);
    }

    @Override
    public void onSuccess(ServerResponse response) {
        OrdersRequest result = new OrdersRequest(response);
        processor.onResult(result);
    }
}
