package com.connection.auth2;

/**
 * A token as offered at login: its type and its value (hex).
 */
public interface TokenData {
    XYZSessionTokenType type();

    String value();
}
