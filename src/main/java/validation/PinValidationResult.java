package validation;

/**
 * The outcome of checking a PIN, user name or amount field: the message to show under the field,
 * or null when there is nothing to show.
 */
public interface PinValidationResult {
    String getError();
}
