package atws.shared.fyi;

import java.util.List;

import feature.fyi.lib.model.FYINotification;

/**
 * The model behind an FYI (notification) list screen: the screen's subscription
 * (app.fyi.FyiSubscription) is it.
 */
public interface FyiModel {
    /** The notifications, latest first. */
    List<FYINotification> getNotifications();

    /** The table that shows the notifications now; null when none does. */
    void setTable(BaseFyiTableModelAdapter table);

    void onItemClicked(BaseFyiTableModelAdapter adapter, String disclaimerText, BaseFyiTableModelAdapter.Origin origin, String extraData);

    /** The user opened the notification: it is read now. */
    void markRead(FYINotification notification);
}
