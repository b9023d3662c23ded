package G6;

import bulletin.BulletinMessage;

/** A notice that waits until a screen in front can show it. */
public class PendingNotification extends BulletinMessage {
    public PendingNotification(String message) {
        super(message);
    }
}
