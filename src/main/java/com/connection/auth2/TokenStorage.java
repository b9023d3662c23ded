package com.connection.auth2;

/**
 * The session token this device holds for its user (the last one the server issued), kept for the
 * next login and for reconnects.
 */
public final class TokenStorage {
    private static volatile SessionToken s_token;

    private TokenStorage() {
    }

    public static SessionToken loadToken() {
        return s_token;
    }

    public static void storeToken(SessionToken token) {
        s_token = token;
    }

    public static void clear() {
        s_token = null;
    }
}
