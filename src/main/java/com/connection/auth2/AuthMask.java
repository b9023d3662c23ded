package com.connection.auth2;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens a login offers, collected while the masks are computed.
 */
public class AuthMask {
    public final List<TokenData> tokens = new ArrayList<>();

    public static AuthMask create() {
        return new AuthMask();
    }

    public void add(TokenData token) {
        if (token != null) {
            tokens.add(token);
        }
    }

    public void add(final XYZSessionTokenType type, final String value) {
        add(new TokenData() {
            @Override
            public XYZSessionTokenType type() {
                return type;
            }

            @Override
            public String value() {
                return value;
            }
        });
    }

    public List<TokenData> tokens() {
        return tokens;
    }
}
