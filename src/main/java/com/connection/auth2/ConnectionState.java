package com.connection.auth2;

/**
 * Where an authenticated connection stands; by id, the kinds of token a connection holds
 * (XYZSessionTokenType ids) name the state that a token of that kind gives.
 */
public enum ConnectionState {
    NONE(0),
    IN_MEMORY(1),
    SOFT_TOKEN(2),
    PERMANENT_TOKEN(3),
    TST_TOKEN(4),
    SST_TOKEN(5),
    ZENITH(6),
    TST_PIN(7),
    READY(100);

    public final int id;

    ConnectionState(int id) {
        this.id = id;
    }

    public static ConnectionState fromId(int id) {
        for (ConnectionState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return NONE;
    }

    /** The token kind of this state, or null. */
    public XYZSessionTokenType tokenType() {
        for (XYZSessionTokenType type : XYZSessionTokenType.values()) {
            if (type.id() == id) {
                return type;
            }
        }
        return null;
    }
}
