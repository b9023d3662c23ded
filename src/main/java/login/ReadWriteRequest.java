package login;

/** A request to switch the session's mode (ControlRegistry.sendReadWriteRequest); the answer calls onSwitchedToRw. */
public interface ReadWriteRequest extends ReadWriteCallback {
    /** The mode asked for (control.SessionTracker's modes). */
    int mode();
}
