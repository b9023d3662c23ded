package com.connection.auth2;

import twofactor.AuthToken;

/**
 * The second-factor step of a login that the user completes by choosing one of the offered
 * second-factor tokens; the choice is good for the given time.
 */
public class TokenAuthProcessor implements AuthProcessor {
    public final long expiresAt;
    public volatile AuthToken authToken;

    public TokenAuthProcessor(long validMillis) {
        expiresAt = System.currentTimeMillis() + validMillis;
    }

    public void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    @Override
    public boolean isExpired() {
        return System.currentTimeMillis() > expiresAt;
    }
}
