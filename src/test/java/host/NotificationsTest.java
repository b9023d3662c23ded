package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import atws.activity.fyi.NotificationActivity;

/**
 * The notifications (Part N) from the start: the header's notifications button opens the FYI list
 * that the stand-in serves (stubs/data/fyis.txt); opening a notification marks it read, a long press
 * deletes it.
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

    private static boolean isBold(View title) {
        Typeface typeface = ((TextView) title).getTypeface();
        return typeface != null && typeface.isBold();
    }
}
