package app.fyi;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.notifications.NotificationListener;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.fyi.BaseFyiTableModelAdapter;
import atws.shared.fyi.FyiDialogs;
import atws.shared.fyi.FyiModel;
import feature.fyi.lib.model.FyiItem;

/**
 * The notifications (FYI) list screen's subscription: keeps the notifications the service hands to
 * it (as its NotificationListener) and shows them in the screen's table.
 */
public class FyiSubscription extends BaseSubscription implements FyiModel, NotificationListener {
    private final List<FyiItem> m_notifications = new ArrayList<>();
    private BaseFyiTableModelAdapter m_table;

    public FyiSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public synchronized List<FyiItem> getNotifications() {
        return new ArrayList<>(m_notifications);
    }

    @Override
    public void setTable(BaseFyiTableModelAdapter table) {
        m_table = table;
    }

    /** A row opens or closes; another click shows the notification's disclaimer. */
    @Override
    public void onItemClicked(BaseFyiTableModelAdapter adapter, String disclaimerText, BaseFyiTableModelAdapter.Origin origin, String extraData) {
        if (origin == BaseFyiTableModelAdapter.Origin.ROW_CLICK) {
            adapter.handleItemClick(origin, extraData);
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            FyiDialogs.createHtmlDialog(activity, disclaimerText).show();
        }
    }

    @Override
    public synchronized void onCleared() {
        m_notifications.clear();
        refreshTable();
    }

    @Override
    public synchronized void onNotificationUpdated(FyiItem notification, List flags) {
        for (int i = 0; i < m_notifications.size(); i++) {
            if (Objects.equals(m_notifications.get(i).getCode(), notification.getCode())) {
                m_notifications.set(i, notification);
                refreshTable();
                return;
            }
        }
        m_notifications.add(0, notification);
        refreshTable();
    }

    @Override
    public synchronized void onNotificationsLoaded(List data) {
        m_notifications.addAll(data);
        refreshTable();
    }

    @Override
    public synchronized void onNotificationsReplaced(List replacements) {
        m_notifications.clear();
        m_notifications.addAll(replacements);
        refreshTable();
    }

    @Override
    public synchronized void onNotificationRemoved(int index) {
        if (index >= 0 && index < m_notifications.size()) {
            m_notifications.remove(index);
            refreshTable();
        }
    }

    private void refreshTable() {
        BaseFyiTableModelAdapter table = m_table;
        if (table != null) {
            BaseTwsPlatform.postOnUiThread(table::notifyDataSetChanged);
        }
    }
}
