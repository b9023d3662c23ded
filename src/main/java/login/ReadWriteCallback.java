package login;

/** Called when the server reports that the session switched to read-write. */
public interface ReadWriteCallback {
    void onSwitchedToRw();
}
