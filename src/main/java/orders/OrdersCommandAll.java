/*
 * The order command used when no order types are given: it has no label and reports its type as
 * "orders", and OrdersCommandLight handles its replies.
 */
package orders;

import command.Command;
import command.FullCommand;

public class OrdersCommandAll extends OrdersCommandLight implements Command, FullCommand {

    public OrdersCommandAll(AppRegistry processor) {
        super(processor, null);
    }

    @Override
    public String getType() {
        return "orders";
    }

    @Override
    public String toString() {
        return "OrdersCommand[" + hashCode() + ", processor=" + getProcessor() + ']';
    }
}
