package com.connection.auth2;

import java.security.MessageDigest;

import utils.BigNumber;
import utils.Logger;

/**
 * Derives a new token from a token's secret and the session it is turned over in (a permanent
 * token from a soft one, a soft token from a TST token): SHA-256 of the secret and the session.
 */
public final class TokenCrypto {
    private TokenCrypto() {
    }

    public static BigNumber derive(BigNumber secret, String session) {
        if (secret == null || session == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(ByteUtils.stripLeadingZeros(secret.toByteArray()));
            digest.update(session.getBytes("UTF-8"));
            return new BigNumber(1, digest.digest());
        } catch (Exception e) {
            Logger.errEx("Failed to derive token", e);
            return null;
        }
    }
}
