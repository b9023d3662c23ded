package fix.message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import fields.ChooserHolder;

/**
 * Reads raw message data into its fields.
 */
public final class ProtocolUtils {
    public static ServerMessage parse(byte[] data) {
        return data == null ? null : ServerMessage.parse(new String(data, StandardCharsets.UTF_8));
    }

    /**
     * Splits a message into groups, each starting at a field of the tag (e.g. SERVER_ID) and running
     * to the next; fields before the first one are left out. Each group is a message of its own.
     */
    public static List extractMessages(int tag, FixMessage message) {
        List out = new ArrayList();
        FixMessage current = null;
        for (Object o : message.getFieldList()) {
            ChooserHolder field = (ChooserHolder) o;
            if (field.getTag() == tag) {
                current = new FixMessage(message.getType());
                out.add(current);
            }
            if (current != null) {
                current.addField(field);
            }
        }
        return out;
    }
}
