package com.connection.auth2;

/**
 * The authentication of a connection, as far as a login asks it: whether the server it reached is
 * trusted.
 */
public interface AuthHandler {

    /** The result of checking the server's certificate at connect. */
    interface TrustCheck {
        /** The trust store that the check used could be loaded. */
        boolean isKeyStoreLoaded();

        /** The server's certificate is trusted (by the system, or by the user for this host). */
        boolean isTrusted();
    }
}
