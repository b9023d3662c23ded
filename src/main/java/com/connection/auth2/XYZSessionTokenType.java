package com.connection.auth2;

/**
 * The kinds of session token. xyzMaskId is the token's bit in the masks of tokens held;
 * loginCustomMaskId its bit in the mask of tokens offered at login.
 */
public enum XYZSessionTokenType {
    NONE(0, 0L, 0L),
    K_IN_MEMORY(1, 0L, 0L),
    SOFT_TOKEN(2, 0x100L, 1L),
    PERM_TOKEN(3, 0x200L, 2L),
    TST_TOKEN(4, 0x400L, 4L),
    SST_TOKEN(5, 0x800L, 8L),
    ZENITH_KEY(6, 0x1000L, 16L),
    TST_PIN_TOKEN(7, 0x2000L, 32L);

    public final int id;
    public final long xyzMaskId;
    public final long loginCustomMaskId;

    XYZSessionTokenType(int id, long xyzMaskId, long loginCustomMaskId) {
        this.id = id;
        this.xyzMaskId = xyzMaskId;
        this.loginCustomMaskId = loginCustomMaskId;
    }

    public int id() {
        return id;
    }

    public long xyzMaskId() {
        return xyzMaskId;
    }

    public long loginCustomMaskId() {
        return loginCustomMaskId;
    }

    public boolean isTstToken() {
        return this == TST_TOKEN || this == TST_PIN_TOKEN;
    }

    /** TST tokens are kept only under the device's key store; others may fall back to the app's key. */
    public boolean isFallbackEncryptionAllowed() {
        return !isTstToken();
    }

    public boolean isPermanentOrTstToken() {
        return this == PERM_TOKEN || isTstToken();
    }

    /** The type whose xyzMaskId equals the flag, or null. */
    public static XYZSessionTokenType byXyzMaskId(long flag) {
        for (XYZSessionTokenType type : values()) {
            if (type.xyzMaskId != 0L && type.xyzMaskId == flag) {
                return type;
            }
        }
        return null;
    }
}
