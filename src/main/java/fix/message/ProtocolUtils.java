package fix.message;

import java.nio.charset.StandardCharsets;

/**
 * Reads raw message data into its fields.
 */
public final class ProtocolUtils {
    public static ServerMessage parse(byte[] data) {
        return data == null ? null : ServerMessage.parse(new String(data, StandardCharsets.UTF_8));
    }
}
