package login;

/** Told when the session's mode changes between read-only and read-write (ControlRegistry.setReadWriteListener). */
public interface ReadWriteListener {
    void update(boolean readOnly, boolean readWrite);
}
