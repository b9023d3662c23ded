package atws.activity.fxconversion;

/** Hands an order dialog's error to the close-currency presenter once the dialog is gone (posted by ErrorCallback). */
public class DispatchError implements Runnable {
    private final ErrorCallback m_callback;
    private final String m_message;

    public DispatchError(ErrorCallback callback, String message) {
        m_callback = callback;
        m_message = message;
    }

    @Override
    public void run() {
        m_callback.owner().dispatchError(m_message);
    }
}
