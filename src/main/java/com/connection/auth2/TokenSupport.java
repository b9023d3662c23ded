package com.connection.auth2;

import java.security.Security;

/**
 * What this device offers for keeping tokens.
 */
public final class TokenSupport {
    private TokenSupport() {
    }

    /** Whether the device has a key store (AndroidKeyStore) to keep token keys in. */
    public static boolean isKeyStoreSupported() {
        return Security.getProvider("AndroidKeyStore") != null;
    }
}
