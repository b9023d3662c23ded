package alerts;

/** Is told what became of the alerts it sent (AlertsMessage). */
public interface AlertsCallback {
    /** The alert was saved: new or changed, triggered at once or not, with the order it places. */
    void onAlertSaved(boolean isNew, boolean alertTriggered, String alertName, String orderName);

    /** A text of the server about the alerts, an error included. */
    void onAlertInfo(String text);
}
