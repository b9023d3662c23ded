package com.connection.auth2;

import utils.Logger;

/**
 * Whether the handling of stored tokens is logged in detail: with debug logging.
 */
public final class TokenDebug {
    private TokenDebug() {
    }

    public static boolean isEnabled() {
        return Logger.isDebugEnabled();
    }
}
