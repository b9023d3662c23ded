package com.connection.auth2;

/**
 * The digest the authentication uses (SHA-256, as AuthMessage's challenge answer).
 */
public final class CipherHelper {
    private static final CipherHelper INSTANCE = new CipherHelper();

    public static CipherHelper getInstance() {
        return INSTANCE;
    }

    public byte[] digest(byte[] data) {
        return AuthMessage.sha256(data);
    }
}
