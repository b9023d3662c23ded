package account;

/** Hears that data it shows was updated (a manager's change listeners, e.g. the recurring investments). */
public interface UpdateListener {
    void onUpdate();
}
