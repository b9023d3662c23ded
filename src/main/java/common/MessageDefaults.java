package common;

import control2.MessageSerializer;

/**
 * Default message settings shared by the handlers.
 */
public final class MessageDefaults {

    private static final MessageSerializer DEFAULT_SERIALIZER = body -> body;

    private MessageDefaults() {
    }

    /** Keeps a body as it came. */
    public static MessageSerializer defaultSerializer() {
        return DEFAULT_SERIALIZER;
    }
}
