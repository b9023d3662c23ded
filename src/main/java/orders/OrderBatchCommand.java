package orders;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Hands the answer to an OrderBatchMessage to its callback. */
public class OrderBatchCommand extends BaseCommand {
    public final OrderBatchCallback callback;

    public OrderBatchCommand(OrderBatchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        callback.onResult(new OrderSubmitResult(json));
    }

    @Override
    public void onMessage(String message) {
        callback.onError(message);
    }
}
