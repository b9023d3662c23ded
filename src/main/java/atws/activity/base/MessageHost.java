/*
 * Lets a screen show errors, bulletin notices and messages. showMessage forwards to
 * showMessageWithAction with no task and view id 0, and by default shouldShow accepts every
 * message.
 */
package atws.activity.base;

import bulletin.BulletinMessage;

import androidx.core.util.Pair;

public interface MessageHost {
    void showError(String message);
    void showNotice(BulletinMessage message);


    void showMessageWithAction(String message, String details, Pair bulletins, Runnable task, int vId);


    default boolean shouldShow(BulletinMessage message) {
        return true;
    }

    default void showMessage(String message, String details, Pair bulletins) {
        showMessageWithAction(message, details, bulletins, null, 0);
    }

}
