package com.connection.connect;

/**
 * What a Connection sends: the request id that a reply will carry, and the frame bytes.
 */
public interface ConnectMessage {
    /** The id the reply to this message carries; null when no reply is routed back. */
    String requestId();

    /** The whole frame; null when the message could not be encoded. */
    byte[] toBytes();
}
