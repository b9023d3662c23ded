package messages;

/**
 * Data that a request would be built from is not valid (an order form's fields); the message says
 * what is wrong, for the user. Unchecked: the tickets' getLastOrder (OrderEntryView's, which declares none) passes it
 * on to the Kotlin senders that catch it.
 */
public class InvalidDataException extends RuntimeException {
    public InvalidDataException(String message) {
        super(message);
    }
}
