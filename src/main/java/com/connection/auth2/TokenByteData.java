package com.connection.auth2;

/**
 * The bytes of a stored token and how they are protected.
 */
public class TokenByteData {
    public enum ENCRYPTION {
        /** Plain key bytes, ready to use. */
        PC_READY,
        /** Encrypted with the device key store. */
        KEY_STORE,
        /** Encrypted with the fallback key. */
        FALLBACK
    }

    public final byte[] data;
    public final ENCRYPTION encryption;

    public TokenByteData(byte[] data, ENCRYPTION encryption) {
        this.data = data;
        this.encryption = encryption;
    }

    public byte[] getData() {
        return data;
    }

    public ENCRYPTION getEncryption() {
        return encryption;
    }
}
