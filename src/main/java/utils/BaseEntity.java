package utils;

import fix.message.FixMessage;

/**
 * A record the server sends as one message (an order, a trade): it keeps its latest message and
 * is known by the id read from it.
 */
public abstract class BaseEntity {
    protected FixMessage message;

    protected BaseEntity(FixMessage message) {
        this.message = message;
    }

    public FixMessage getMessage() {
        return message;
    }

    public void updateMessage(FixMessage message) {
        this.message = message;
    }

    /** The id carried by a message of this kind, or null. */
    public abstract Long readId(FixMessage message);

    /** The id of an entity whose message carries none. */
    public Long defaultId() {
        return null;
    }

    public Long getId() {
        Long id = message != null ? readId(message) : null;
        return id != null ? id : defaultId();
    }

    /** Takes over a newer copy of the same entity. */
    public void mergeFrom(BaseEntity other) {
        updateMessage(other.getMessage());
    }

    /** A decimal id text as a Long; null when empty or not a number. */
    public static Long parseId(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
