package com.connection.connect;

/**
 * One connection to the server: sends messages, hands what arrives to its dispatcher, and
 * reports connect and disconnect to its listener.
 */
public abstract class Connection {

    /** Called once the connection is closed; ControlRegistry starts the next connect from it. */
    public static class CloseCallback {
        public final Runnable onClosed;

        public CloseCallback(Runnable onClosed) {
            this.onClosed = onClosed;
        }

        public void onClosed() {
            onClosed.run();
        }
    }

    public abstract void send(ConnectMessage message);

    /** Closes with the given error, which the listener receives in onDisconnected. */
    public abstract void disconnect(ConnectionError error);

    /** Closes quietly and runs the callback when done. */
    public abstract void close(CloseCallback callback);

    public abstract boolean isClosing();

    public abstract BaseDispatcher dispatcher();

    public abstract ConnectionInfo info();

    /** Starts the session once connected: the dispatcher begins to take messages. */
    public abstract void startSession();

    public abstract void setLoginTag(String tag);
}
