/*
 * Callbacks for changes to a notification list: a load, a replacement, one notification updated
 * with flags, one removed by index, or all cleared.
 */
package app.notifications;

import feature.fyi.lib.model.FYINotification;

import java.util.List;

public interface NotificationListener {
    void onCleared();
    void onNotificationUpdated(FYINotification notification, List flags);
    void onNotificationsLoaded(List data);
    void onNotificationsReplaced(List replacements);
    void onNotificationRemoved(int index);
}
