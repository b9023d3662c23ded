package app.fyi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.notifications.NotificationListener;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.fyi.BaseFyiTableModelAdapter;
import atws.shared.fyi.FyiDialogs;
import atws.shared.fyi.FyiModel;
import feature.fyi.lib.model.FYINotification;
import resources.ResourceStrings;

/**
 * The notifications (FYI) list screen's subscription: asks the service for the user's notifications
 * while subscribed, keeps what it hands back (as its NotificationListener) and shows them in the
 * screen's table; a notification opened is marked read, a long press offers to delete it.
 */
public class FyiSubscription extends BaseSubscription implements FyiModel, NotificationListener {
    private final List<FYINotification> m_notifications = new ArrayList<>();
    private BaseFyiTableModelAdapter m_table;

    public FyiSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public synchronized List<FYINotification> getNotifications() {
        return new ArrayList<>(m_notifications);
    }

    @Override
    public void setTable(BaseFyiTableModelAdapter table) {
        m_table = table;
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        BaseClient.getInstance().getFyiRegistration().requestNotifications(this);
    }

    @Override
    public void markRead(FYINotification notification) {
        BaseClient.getInstance().getFyiRegistration().markRead(notification, this);
    }

    /** A row opens or closes; a long press shows the notification's text, with its delete button. */
    @Override
    public void onItemClicked(BaseFyiTableModelAdapter adapter, String disclaimerText, BaseFyiTableModelAdapter.Origin origin, String extraData) {
        if (origin == BaseFyiTableModelAdapter.Origin.ROW_CLICK) {
            adapter.handleItemClick(origin, extraData);
            return;
        }
        Activity activity = adapter.getActivity();
        if (activity != null) {
            Dialog dialog = FyiDialogs.createHtmlDialog(activity, disclaimerText);
            ((AlertDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE, ResourceStrings.getString(R.string.delete), (d, which) -> delete(extraData));
            dialog.show();
        }
    }

    private synchronized void delete(String id) {
        for (int i = 0; i < m_notifications.size(); i++) {
            if (m_notifications.get(i).getId().equals(id)) {
                BaseClient.getInstance().getFyiRegistration().delete(m_notifications.get(i), i, this);
                return;
            }
        }
    }

    @Override
    public synchronized void onCleared() {
        m_notifications.clear();
        refreshTable();
    }

    @Override
    public synchronized void onNotificationUpdated(FYINotification notification, List flags) {
        for (int i = 0; i < m_notifications.size(); i++) {
            if (Objects.equals(m_notifications.get(i).getId(), notification.getId())) {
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
