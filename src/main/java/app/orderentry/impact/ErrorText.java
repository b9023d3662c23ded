package app.orderentry.impact;

import atws.app.R;

import resources.ResourceStrings;

/**
 * Texts of the order ticket's validation errors, shared by the regular and the impact ticket.
 */
public final class ErrorText {
    /** Put before the name of a field whose value the ticket doesn't know ("Unknown order type"). */
    public static final String unknownValueText = ResourceStrings.getString(R.string.UNKNOWN);

    private ErrorText() {
    }
}
