package orders;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Hands the answer to an OrderTypeMessage to its callback: the rules, or the error text. */
public class OrderTypeCommand extends BaseCommand {
    public final OrderRulesCallback callback;

    public OrderTypeCommand(OrderRulesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        OrderRulesResponse rules = new OrderRulesResponse(json);
        if (rules.isError()) {
            callback.onFailed(rules.getError());
        } else {
            callback.onResponse(rules);
        }
    }

    @Override
    public void onMessage(String message) {
        callback.onFailed(message);
    }
}
