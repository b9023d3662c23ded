package com.connection.auth2;

/**
 * One authentication step of a login (a second factor, a certificate check); it may expire before
 * it is completed.
 */
public interface AuthProcessor {
    boolean isExpired();
}
