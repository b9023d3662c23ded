package com.connection.auth2;

/**
 * Token values as a login offers them.
 */
public final class Tokens {
    private Tokens() {
    }

    /** The stored token's secret offered as a token of the given type; null without a token. */
    public static TokenData of(final SessionToken token, final XYZSessionTokenType type) {
        if (token == null) {
            return null;
        }
        final String value = token.value();
        return new TokenData() {
            @Override
            public XYZSessionTokenType type() {
                return type;
            }

            @Override
            public String value() {
                return value;
            }
        };
    }
}
