package loginflow;

import keyvalue.KeyValueProperties;

/**
 * Extra fields a login flow adds to the login message, by tag.
 */
public class LoginExtras extends KeyValueProperties {
}
