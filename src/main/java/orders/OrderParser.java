package orders;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ProtocolUtils;
import fix.message.ServerResponse;

import java.util.List;

/**
 * Splits an orders answer into one record per order: each group starts at its ORDER_ID and holds
 * the order's fields (see OrderInfo).
 */
public final class OrderParser {
    private OrderParser() {
    }

    @SuppressWarnings("unchecked")
    public static List<FixMessage> parse(ServerResponse response) {
        return (List<FixMessage>) ProtocolUtils.extractMessages(FieldDefs.ORDER_ID.getTag(), FixMessage.fromServer(response.getMessage()));
    }
}
