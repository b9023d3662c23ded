package atws.shared.activity.alerts;

import java.util.regex.Pattern;

/**
 * Checks the address an alert is emailed to: one local part, an "@", and a domain with a dot.
 */
public final class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
