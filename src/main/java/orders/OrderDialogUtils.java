package orders;

import java.util.HashSet;
import java.util.Set;

/**
 * Which order dialogs, by their numeric id (and disclaimers, by their event id), were shown,
 * accepted, or suppressed by the user ("don't show again") in this run of the app.
 */
public final class OrderDialogUtils {
    private static final Set<Integer> s_shown = new HashSet<>();
    private static final Set<Integer> s_suppressed = new HashSet<>();
    private static final Set<Integer> s_acceptedDisclaimers = new HashSet<>();

    private final boolean m_showing;
    private final boolean m_transmitForced;

    /**
     * The transmit state of one order message: whether an order dialog is showing now, and
     * whether the order may only be transmitted after the user saw the message.
     */
    public OrderDialogUtils(boolean showing, boolean transmitForced) {
        m_showing = showing;
        m_transmitForced = transmitForced;
    }

    public boolean isShowing() {
        return m_showing;
    }

    public boolean isTransmitForced() {
        return m_transmitForced;
    }

    /** The message line must be seen before the order is transmitted (OrderTextParser's mark). */
    public static boolean hasTransmitFlag(String line) {
        return dialogs.OrderTextParser.hasTransmitMark(line);
    }

    public static synchronized void markShown(int dialogId) {
        s_shown.add(dialogId);
    }

    public static synchronized boolean isShown(int dialogId) {
        return s_shown.contains(dialogId);
    }

    /** The dialog's status message stood in for the dialog (the session was disconnected): it counts as shown. */
    public static void showStatusMessage(int dialogId) {
        markShown(dialogId);
    }

    /** A dialog is active once shown in this run. */
    public static boolean isDialogActive(int dialogId) {
        return isShown(dialogId);
    }

    /** The user asked not to see this dialog again. */
    public static synchronized void suppressDialog(int dialogId) {
        s_suppressed.add(dialogId);
    }

    public static synchronized boolean isSuppressed(int dialogId) {
        return s_suppressed.contains(dialogId);
    }

    public static boolean isDialogSuppressed(int dialogId) {
        return isSuppressed(dialogId) || wasEventShown(dialogId);
    }

    /** The user accepted the disclaimer of this event: it is not shown again. */
    public static synchronized void acceptDisclaimer(int eventId) {
        s_acceptedDisclaimers.add(eventId);
    }

    public static synchronized boolean wasEventShown(int eventId) {
        return s_acceptedDisclaimers.contains(eventId);
    }
}
