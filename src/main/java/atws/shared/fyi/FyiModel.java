package atws.shared.fyi;

import java.util.List;

import feature.fyi.lib.model.FyiItem;

/**
 * The model behind an FYI (notification) list screen: the screen's subscription
 * (app.fyi.FyiSubscription) is it.
 */
public interface FyiModel {
    /** The notifications, latest first. */
    List<FyiItem> getNotifications();

    /** The table that shows the notifications now; null when none does. */
    void setTable(BaseFyiTableModelAdapter table);

    void onItemClicked(BaseFyiTableModelAdapter adapter, String disclaimerText, BaseFyiTableModelAdapter.Origin origin, String extraData);
}
