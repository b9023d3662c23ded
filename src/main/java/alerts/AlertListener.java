package alerts;

/** Is told when one of the user's alerts triggers. */
public interface AlertListener {
    void onAlertTriggered(String alertName, String text);
}
