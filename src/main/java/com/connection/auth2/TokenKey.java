package com.connection.auth2;

/**
 * Key bytes with flags telling how they are stored.
 */
public class TokenKey {
    public static final long FLAG_ENCRYPTED = 1L;
    public static final long FLAG_FALLBACK = 2L;

    public final byte[] bytes;
    public final long flags;

    public TokenKey(byte[] bytes, long flags) {
        this.bytes = bytes;
        this.flags = flags;
    }

    public static TokenKey ofEncrypted(byte[] bytes) {
        return new TokenKey(bytes, FLAG_ENCRYPTED);
    }

    public static TokenKey ofFallback(byte[] bytes) {
        return new TokenKey(bytes, FLAG_FALLBACK);
    }

    /** Fallback-encrypted text (Cipher2.encrypt). */
    public static TokenKey ofFallback(String text) {
        return ofFallback(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    public byte[] getBytes() {
        return bytes;
    }

    public byte[] getData() {
        return bytes;
    }

    public byte[] data() {
        return bytes;
    }

    /** The id of the key that protects the bytes: the flags. */
    public long keyId() {
        return flags;
    }

    public boolean isKeyStoreEncrypted() {
        return (flags & FLAG_ENCRYPTED) != 0;
    }

    public long getFlags() {
        return flags;
    }
}
