package messages;

/** Keeps the server messages that a session showed or holds to show; reset forgets them. */
public interface MessageHandler {
    void reset();
}
