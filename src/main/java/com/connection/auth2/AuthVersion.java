package com.connection.auth2;

/**
 * The auth protocol version the client speaks: the protocol number and the feature level.
 */
public class AuthVersion {
    public final int protocol;
    public final int level;

    public AuthVersion(int protocol, int level) {
        this.protocol = protocol;
        this.level = level;
    }

    /** As sent at login: "38.2". */
    public String encode() {
        return protocol + "." + level;
    }

    @Override
    public String toString() {
        return encode();
    }
}
