package com.connection.auth2;

/**
 * A token kept in the settings: its encrypted bytes as Base64 and the id of the key (TokenKey's
 * flags) that decrypts them.
 */
public final class StoredToken {
    public final long keyId;
    public final String encodedData;

    public StoredToken(long keyId, String encodedData) {
        this.keyId = keyId;
        this.encodedData = encodedData;
    }

    public long keyId() {
        return keyId;
    }

    public String encodedData() {
        return encodedData;
    }
}
