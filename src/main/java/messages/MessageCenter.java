package messages;

/** The message handler of the running session, if one is set. */
public final class MessageCenter {

    private static volatile MessageHandler s_current;

    private MessageCenter() {
    }

    public static MessageHandler current() {
        return s_current;
    }

    public static void setCurrent(MessageHandler handler) {
        s_current = handler;
    }
}
