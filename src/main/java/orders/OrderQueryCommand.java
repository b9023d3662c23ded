package orders;

import commands.BaseCommand;

import fix.message.ServerResponse;

import java.util.List;

/**
 * Hands the order of an answer to an OrderQueryMessage to its callback; with details the whole
 * record is kept, without only its status fields are expected.
 */
public class OrderQueryCommand extends BaseCommand {
    public final OrderQueryCallback callback;
    public final boolean includeDetails;

    public OrderQueryCommand(OrderQueryCallback callback, boolean includeDetails) {
        this.callback = callback;
        this.includeDetails = includeDetails;
    }

    @Override
    public void onResponse(ServerResponse response) {
        if (response.isError()) {
            onMessage(response.getErrorText());
            return;
        }
        List orders = OrderParser.parse(response);
        if (orders.isEmpty()) {
            callback.onError("order not found");
        } else {
            callback.onOrder(new OrderInfo((fix.message.FixMessage) orders.get(0)));
        }
    }

    @Override
    public void onMessage(String message) {
        callback.onError(message);
    }
}
