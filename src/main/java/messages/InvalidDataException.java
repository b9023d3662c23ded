package messages;

/**
 * Data that a request would be built from is not valid (an order form's fields); the message says
 * what is wrong, for the user.
 */
public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
