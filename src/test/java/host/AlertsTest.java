package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import atws.activity.alerts.Alerts2ListActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.DefaultNavMenuProvider;
import standin.AlertsHandler;

/**
 * The alerts jobs from the start against the stand-in server, which keeps the alerts: the list
 * opened from the main screen's navigation menu shows the account's alerts; an alert opened from
 * the list is edited in the alert editor and saved.
 */
public class AlertsTest extends StandInTest {

    @Test
    public void theAlertsListShowsTheAccountsAlerts() throws Exception {
        Host host = openAlertsList();
        assertNotNull(host.find("AAPL above 200"));
    }

    @Test
    public void anAlertIsEditedAndSaved() throws Exception {
        Host host = openAlertsList();
        host.tap("AAPL above 200").waitMillis(2000);
        assertEquals("alice@example.com", ((TextView) host.find("alert_edit_email_field")).getText().toString());
        host.type("alert_edit_name_field", "AAPL above 210").tap("save_button").waitMillis(2000);
        host.back().waitMillis(1000);
        assertEquals(Alerts2ListActivity.class, host.foreground().getClass());
        assertNotNull(host.find("AAPL above 210"));
        assertNull(host.find("AAPL above 200"));
    }

    @Test
    public void anAlertIsDeleted() throws Exception {
        Host host = openAlertsList();
        host.tap("AAPL above 200").waitMillis(2000);
        host.tap("alert_status").waitMillis(500);
        host.tap("button1").waitMillis(2000);
        host.back().waitMillis(1000);
        assertNull(host.find("AAPL above 200"));
    }

    /** Alice's account has an alert (AAPL at 200 or more); she logs in and opens the alerts list. */
    private Host openAlertsList() throws Exception {
        JSONObject condition = new JSONObject().put("type", 1).put("operator", ">=").put("conidex", "265598")
                .put("triggerMethod", 0).put("description", "AAPL").put("value", "200");
        JSONObject definition = new JSONObject().put("conditions", new JSONArray().put(condition))
                .put("email", "alice@example.com").put("account", "U1000001");
        ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.computeIfAbsent("U1000001", a -> new ConcurrentHashMap<>())
                .put(7L, new JSONObject().put("id", 7).put("name", "AAPL above 200").put("status", 0).put("definition", definition));
        Host host = logIn("alice", "alice-pass-1");
        RootContainerActivity main = (RootContainerActivity) host.foreground();
        // the screen of the navigation menu's Alerts item (the main screen shows no button to the menu)
        main.startActivity(DefaultNavMenuProvider.instance.getMenuItems(main).get("ALERTS").getIntent());
        host.waitMillis(3000);
        assertEquals(Alerts2ListActivity.class, host.foreground().getClass());
        return host;
    }
}
