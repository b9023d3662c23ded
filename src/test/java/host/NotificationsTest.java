package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ids.StringIds2;
import atws.activity.config.SettingsActivity;
import atws.activity.fyi.ManageDevicesActivity;
import atws.activity.fyi.NotificationActivity;
import atws.app.R;
import resources.ResourceStrings;

/**
 * The notifications from the start: the header's notifications button opens the FYI list
 * that the stand-in serves (stubs/data/fyis.txt); opening a notification marks it read, a long press
 * deletes it; the bulletins page shows the user's bulletins one by one. Its settings button opens the notification settings, which the stand-in keeps; with
 * the device's push service (Google services, installed here) and the permission to notify, push can
 * be switched on and off, and the devices screen lists this device, which can be removed there. With
 * the connection lost, the notifications say the connection is being made and do not open.
 */
public class NotificationsTest extends StandInTest {

    @Test
    public void notificationsListFromTheServerMarksReadAndDeletes() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("notification_button").waitMillis(1000);
        assertEquals(NotificationActivity.class, host.foreground().getClass());
        assertTrue(isBold(host.find("Margin notice")));

        host.tap("Margin notice").waitMillis(500);
        assertFalse(isBold(host.find("Margin notice")));

        ((View) host.find("Dividend paid").getParent()).performLongClick();
        host.settle().tap("Delete").waitMillis(500);
        assertNull(host.find("Dividend paid"));

        host.back().tap("notification_button").waitMillis(1000);
        assertNotNull(host.find("Order filled"));
        assertNull(host.find("Dividend paid"));
        assertFalse(isBold(host.find("Margin notice")));
    }

    @Test
    public void withTheConnectionLostTheNotificationsSayItIsConnecting() throws Exception {
        Host host = logIn("alice", "alice-pass-1");
        server.stop();
        host.waitMillis(1000).tap("notification_button").waitMillis(500);
        assertEquals(ResourceStrings.getString(R.string.GATEWAY_CONNECTING_AUTH_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertNotEquals(NotificationActivity.class, host.foreground().getClass());
    }

    @Test
    public void bulletinsShowOneByOne() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("notification_button").waitMillis(1000).tap("Bulletins").waitMillis(1000);
        assertEquals("1 of 2", ((TextView) host.find("messageCounter")).getText().toString());
        assertTrue(shadowOf((WebView) host.find("webView")).getLastLoadDataWithBaseURL().data.contains("Trading hours"));
        host.tap("nextButton").waitMillis(700);
        assertEquals("2 of 2", ((TextView) host.find("messageCounter")).getText().toString());
        assertTrue(shadowOf((WebView) host.find("webView")).getLastLoadDataWithBaseURL().data.contains("New fees"));
    }

    @Test
    public void notificationSettingsAreSavedAndReadBack() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("notification_button").waitMillis(1000).tap("config_button").waitMillis(1000);
        assertEquals(SettingsActivity.class, host.foreground().getClass());
        assertFalse(switchOf(host, "Margin").isChecked());
        host.tap("Margin").waitMillis(300);
        assertTrue(switchOf(host, "Margin").isChecked());

        host.back().back().waitMillis(500);
        assertEquals(NotificationActivity.class, host.foreground().getClass());
        host.tap("config_button").waitMillis(1000);
        assertTrue(switchOf(host, "Margin").isChecked());
        assertFalse(switchOf(host, "Dividends").isChecked());
    }

    @Test
    public void pushSettingsAndManageDevices() {
        PackageInfo googleServices = new PackageInfo();
        googleServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(googleServices);
        Host host = logIn("alice", "alice-pass-1");
        host.tap("notification_button").waitMillis(1000).tap("config_button").waitMillis(1000);
        // without the permission to notify, the switch is off and says how to turn it on
        assertFalse(host.find("notificationsSwitch").isEnabled());
        assertEquals(ResourceStrings.getString(StringIds2.enableNotificationsHint), ((TextView) host.find("notificationsOffReason")).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        host.back().back().tap("config_button").waitMillis(1000);
        CompoundButton push = (CompoundButton) host.find("notificationsSwitch");
        assertTrue(push.isEnabled() && push.isChecked());
        host.tap("notificationsSwitch").waitMillis(300);
        host.back().back().tap("config_button").waitMillis(1000);
        assertFalse(((CompoundButton) host.find("notificationsSwitch")).isChecked());
        host.tap("notificationsSwitch").waitMillis(300);
        host.back().back().tap("config_button").waitMillis(1000);
        assertTrue(((CompoundButton) host.find("notificationsSwitch")).isChecked());

        host.tap("settingsButton").waitMillis(1000);
        assertEquals(ManageDevicesActivity.class, host.foreground().getClass());
        assertNotNull(host.find(Build.MODEL));
        host.tap("Edit").tap(Build.MODEL).tap("Done").waitMillis(300);
        assertNull(host.find(Build.MODEL));
    }

    @Test
    public void withoutTheDevicesPushServicePushStaysOffAndSaysWhy() {
        Host host = logIn("alice", "alice-pass-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        host.tap("notification_button").waitMillis(1000).tap("config_button").waitMillis(1000);
        assertFalse(host.find("notificationsSwitch").isEnabled());
        assertEquals(ResourceStrings.getString(R.string.PUSH_NOTIFICATIONS_UNAVAILABLE), ((TextView) host.find("notificationsOffReason")).getText().toString());
    }

    private static CompoundButton switchOf(Host host, String title) {
        View row = host.find(title);
        while (row.findViewById(R.id.itemSwitch) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.itemSwitch);
    }

    private static boolean isBold(View title) {
        Typeface typeface = ((TextView) title).getTypeface();
        return typeface != null && typeface.isBold();
    }
}
