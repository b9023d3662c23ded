package orders;

import command.Command;
import command.LightCommand;
import commands.ResponseCallback;

import fix.message.ServerResponse;

public class OrdersCommandLight extends ResponseCallback implements Command, LightCommand {
    /**
     * A static counter shared by all instances, without synchronization. nextId returns the value
     * before incrementing, so the first id is "0".
     */
    public static int instanceCount;
    public final AppRegistry processor;
    public final String label;

    public OrdersCommandLight(AppRegistry processor, String label) {
        this.processor = processor;
        this.label = label;
    }

    public static String nextId() {
        return Integer.toString(instanceCount++);
    }

    @Override
    public void onError(String s) {
        processor.fail(s);
    }

    @Override
    public void onSuccess(ServerResponse response) {
        // Each response is wrapped as a snapshot and handed to the processor; errors go to
        // processor.fail.
        OrdersSnapshot snapshot = new OrdersSnapshot(response);
        processor.onOrders(snapshot);
    }

    /**
     * Order subscriptions answer first under the request's id (a full snapshot), then with updates
     * of single orders without an id: those reach the command by the message type.
     */
    @Override
    public String messageType() {
        return "l";
    }

    public AppRegistry getProcessor() {
        return processor;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "OrdersCommandLight[" + hashCode() + ", processor=" + processor + ']';
    }
}
