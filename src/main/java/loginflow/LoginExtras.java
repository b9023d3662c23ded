package loginflow;

import java.util.LinkedHashMap;

/**
 * Extra fields a login flow adds to the login message: tag to value, in the order added.
 */
public class LoginExtras extends LinkedHashMap<Integer, String> {
}
