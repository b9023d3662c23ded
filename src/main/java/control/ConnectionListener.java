package control;

/** Hears a change of a named state (a connection state, or a setting) and its new value. */
public interface ConnectionListener {
    void onStateChanged(String state, Object value);
}
