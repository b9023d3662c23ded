package atws.shared.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import atws.shared.persistent.PersistentSettings;

/**
 * The notifications posted to the system are remembered by id (joined by the separator) so that the
 * launcher's start cancels them all, and the list starts empty again.
 */
@RunWith(RobolectricTestRunner.class)
public class FyiNotificationsTest {

    @Test
    public void postedNotificationsAreCancelledOnLaunch() {
        Context context = RuntimeEnvironment.getApplication();
        PersistentSettings.init(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context, "fyi").setSmallIcon(android.R.drawable.ic_popup_reminder).build();

        FyiNotifications.postNotification(manager, 5, notification);
        FyiNotifications.postNotification(manager, 7, notification);
        assertEquals("5;7", PersistentSettings.instance.getFyiSystemNotifyIds());
        assertEquals(2, shadowOf(manager).size());

        FyiNotifications.onLaunch(context);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(PersistentSettings.instance.getFyiSystemNotifyIds().isEmpty());
    }
}
