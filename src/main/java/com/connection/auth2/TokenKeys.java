package com.connection.auth2;

import common.SecretKeyHolder;

import utils.KeyStorage;

/**
 * Keys of tokens held in memory.
 */
public final class TokenKeys {
    private TokenKeys() {
    }

    /** The key of a secret, kept masked in memory (KeyStorage). */
    public static TokenKey create(SecretKeyHolder secret) {
        return KeyStorage.getInstance().store(secret.getKeyBytes(), XYZSessionTokenType.K_IN_MEMORY);
    }
}
