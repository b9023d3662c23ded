package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

import atws.activity.alerts.Alerts2ListActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.DefaultNavMenuProvider;
import standin.AlertsHandler;

/**
 * The alerts jobs from the start against the stand-in server, which keeps the alerts: the list
 * opened from the main screen's navigation menu shows the account's alerts.
 */
public class AlertsTest extends StandInTest {

    @Test
    public void theAlertsListShowsTheAccountsAlerts() throws Exception {
        AlertsHandler alerts = (AlertsHandler) server.handlers.get(AlertsHandler.TYPE);
        alerts.alerts.computeIfAbsent("U1000001", a -> new java.util.concurrent.ConcurrentHashMap<>())
                .put(7L, new JSONObject().put("id", 7).put("name", "AAPL above 200").put("status", 0));
        Host host = logIn("alice", "alice-pass-1");
        RootContainerActivity main = (RootContainerActivity) host.foreground();
        // the screen that the navigation menu's Alerts item names (the main screen shows no menu)
        main.startActivity(new Intent(main, DefaultNavMenuProvider.instance.getMenuItems(main).get("ALERTS").getTargetClass()));
        host.waitMillis(3000);
        System.out.println(String.join("\n", host.describe()));
        assertEquals(Alerts2ListActivity.class, host.foreground().getClass());
        assertNotNull(host.find("AAPL above 200"));
    }
}
