package fix.message;

import com.connection.fix.FixUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A message from the server: its type (tag 35) and its fields by tag. A tag that occurs more than
 * once holds the list of its values in order; tokens keeps all fields in the order they came.
 */
public class ServerMessage extends AbstractIntToStringMap {
    public final String type;
    public final String body;
    public final List<MessageToken> tokens = new ArrayList<>();

    public ServerMessage(String type, String body) {
        this.type = type;
        this.body = body;
    }

    /** Parses a frame body "35=type^tag=value^..."; fields without '=' or a numeric tag are skipped. */
    public static ServerMessage parse(String body) {
        String type = null;
        int start = 0;
        String separator = FixUtils.FIELD_SEPARATOR;
        List<MessageToken> fields = new ArrayList<>();
        while (start < body.length()) {
            int end = body.indexOf(separator, start);
            if (end < 0) {
                end = body.length();
            }
            String field = body.substring(start, end);
            int eq = field.indexOf('=');
            if (eq > 0) {
                try {
                    int tag = Integer.parseInt(field.substring(0, eq));
                    String value = field.substring(eq + 1);
                    if (tag == FixUtils.TAG_MSG_TYPE && type == null) {
                        type = value;
                    } else {
                        fields.add(new MessageToken(tag, value));
                    }
                } catch (NumberFormatException ignored) {
                    // not a tag=value field
                }
            }
            start = end + separator.length();
        }
        ServerMessage message = new ServerMessage(type, body);
        for (MessageToken token : fields) {
            message.add(token.getTag(), token.getValue());
            message.tokens.add(token);
        }
        return message;
    }

    @SuppressWarnings("unchecked")
    public final void add(int tag, String value) {
        Object old = get(tag);
        if (old == null) {
            put(tag, value);
        } else if (old instanceof List) {
            ((List) old).add(value);
        } else {
            List values = new ArrayList();
            values.add(old);
            values.add(value);
            put(tag, values);
        }
    }

    public String getType() {
        return type;
    }

    public byte[] getData() {
        return body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public synchronized String toString() {
        return type + ":" + body.replace(FixUtils.FIELD_SEPARATOR, "|");
    }
}
