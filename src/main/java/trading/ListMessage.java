package trading;

import fields.FieldDefs;

import fix.message.FixMessage;

import java.util.List;

/**
 * Asks how likely a contract's price is to reach each of a list of prices before a deadline
 * ("PP": CONID_EX, DEADLINE in epoch ms, PRICES comma separated). The server answers in
 * JSON_PAYLOAD: {"probabilities":[{"price":..,"probability":..}, ...]}, in the order asked.
 */
public class ListMessage extends FixMessage {
    public static final String TYPE = "PP";

    public ListMessage() {
        super(TYPE);
    }

    public static ListMessage create(String conidEx, long deadline, List prices) {
        ListMessage message = new ListMessage();
        message.addNewId();
        message.addField(FieldDefs.CONID_EX.create(conidEx));
        message.addField(FieldDefs.DEADLINE.create(deadline));
        message.addField(FieldDefs.PRICES.create(String.join(",", (List<String>) prices)));
        return message;
    }
}
