package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import alerts.ConditionType;
import atws.activity.alerts.Alerts2ListActivity;
import atws.activity.alerts.conditions.AlertConditionsActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.DefaultNavMenuProvider;
import app.ids.StringIds2;
import atws.app.R;
import resources.ResourceStrings;
import standin.AlertsHandler;

/**
 * The alerts jobs from the start against the stand-in server, which keeps the alerts: the list
 * opened from the main screen's navigation menu shows the account's alerts; an alert opened from
 * the list is edited in the alert editor and saved (not with a bad email, nor without a condition), or deleted there; its
 * price condition is changed in the conditions screen; a new alert starts at the conditions screen, where a contract picked
 * by search gets a price condition (also after an account switch on the Portfolio page), and is saved; an alert whose
 * price condition holds is triggered.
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
    public void anAlertWithABadEmailIsNotSaved() throws Exception {
        Host host = openAlertsList();
        host.tap("AAPL above 200").waitMillis(2000);
        host.type("alert_edit_email_field", "alice.example.com").tap("save_button").waitMillis(2000);
        assertEquals(ResourceStrings.getString(StringIds2.alert_email_invalid), ((TextView) host.find("message")).getText().toString());
        JSONObject kept = ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.get("U1000001").get(7L);
        assertEquals("alice@example.com", kept.getJSONObject("definition").getString("email"));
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

    @Test
    public void anAlertWhosePriceConditionHoldsIsTriggered() throws Exception {
        seed(8, "AAPL at 150 or more", ">=", "150");
        Host host = openAlertsList();
        host.waitMillis(1000);
        CompoundButton triggered = switchOf(host.find("AAPL at 150 or more"));
        assertFalse(triggered.isChecked() || triggered.isEnabled());
        CompoundButton waiting = switchOf(host.find("AAPL above 200"));
        assertTrue(waiting.isChecked() && waiting.isEnabled());
    }

    @Test
    public void aNewAlertIsCreatedForAContractPickedBySearch() throws Exception {
        Host host = openAlertsList();
        host.tap("x7f0b0310").waitMillis(2000);
        host.tap(ConditionType.CONDITION_PRICE.displayName()).waitMillis(2000);
        host.settle().type("search_edit_text", "MSFT").waitMillis(3000);
        host.tap("instruments_row_symbol").waitMillis(3000).tap("MSFT @NASDAQ").waitMillis(3000);
        assertEquals(AlertConditionsActivity.class, host.foreground().getClass());
        assertEquals("MSFT NASDAQ MICROSOFT CORP", ((TextView) host.find("title")).getText().toString());
        host.tap("btnDone").waitMillis(2000);
        host.type("alert_edit_name_field", "MSFT at 406").type("alert_edit_email_field", "alice@example.com");
        host.tap("save_button").waitMillis(2000);
        // the back key asks whether to save the changes (dialog 4): they are saved already
        host.back().waitMillis(1000).tap("button2").waitMillis(1000);
        assertEquals(Alerts2ListActivity.class, host.foreground().getClass());
        assertNotNull(host.find("MSFT at 406"));
        String kept = ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.get("U1000001").toString();
        assertTrue(kept, kept.contains("\"name\":\"MSFT at 406\"") && kept.contains("\"conidex\":\"272093"));
    }

    @Test
    public void anAlertMadeAfterAnAccountSwitchShowsItsPriceConditionAndIsListedUnderThatAccount() throws Exception {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Portfolio").waitMillis(2000);
        host.tap("U1000001").waitMillis(500).tap("U1000002").waitMillis(2000);
        NavigationTest.openMenuEntry(host, "Alerts");
        host.tap("x7f0b031e").waitMillis(2000);
        host.tap(ConditionType.CONDITION_PRICE.displayName()).waitMillis(2000);
        host.settle().type("search_edit_text", "IBM").waitMillis(3000);
        host.tap("instruments_row_symbol").waitMillis(3000).tap("IBM @NYSE").waitMillis(3000);
        assertEquals("IBM NYSE INTL BUSINESS MACHINES CORP", ((TextView) host.find("title")).getText().toString());
        host.tap("btnDone").waitMillis(2000);
        host.type("alert_edit_name_field", "IBM of the joint account").type("alert_edit_email_field", "alice@example.com");
        host.tap("save_button").waitMillis(2000);
        host.back().waitMillis(1000).tap("button2").waitMillis(1000);
        assertNotNull(host.find("IBM of the joint account"));
        String kept = ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.get("U1000002").toString();
        assertTrue(kept, kept.contains("\"conidex\":\"8314"));
    }

    @Test
    public void anAlertsPriceConditionIsEdited() throws Exception {
        Host host = openAlertsList();
        host.tap("AAPL above 200").waitMillis(2000);
        host.tap("order_edit_btn2").waitMillis(3000);
        assertEquals(AlertConditionsActivity.class, host.foreground().getClass());
        host.type("200.0", "210").waitMillis(500);
        host.tap("btnDone").waitMillis(2000);
        assertEquals("APPLE INC Default \u2265 210.00 USD", ((TextView) host.find("condition_description_tv")).getText().toString());
        host.tap("save_button").waitMillis(2000);
        JSONObject kept = ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.get("U1000001").get(7L);
        assertEquals(210, kept.getJSONObject("definition").getJSONArray("conditions").getJSONObject(0).getDouble("value"), 0.001);
    }

    @Test
    public void anAlertWithoutAConditionIsNotSaved() throws Exception {
        JSONObject definition = new JSONObject().put("conditions", new JSONArray()).put("email", "alice@example.com").put("account", "U1000001");
        ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.computeIfAbsent("U1000001", a -> new ConcurrentHashMap<>())
                .put(9L, new JSONObject().put("id", 9L).put("name", "No condition").put("status", 0).put("definition", definition));
        Host host = openAlertsList();
        host.tap("No condition").waitMillis(2000);
        host.tap("save_button").waitMillis(2000);
        assertEquals(ResourceStrings.getString(StringIds2.alert_no_conditions), ((TextView) host.find("message")).getText().toString());
    }

    private static CompoundButton switchOf(View title) {
        View row = title;
        while (row.findViewById(R.id.alertSwitch) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.alertSwitch);
    }

    /** An active alert of Alice's account: the contract's last price compared with the value. */
    private void seed(long id, String name, String operator, String value) throws Exception {
        JSONObject condition = new JSONObject().put("type", 1).put("operator", operator).put("conidex", "265598")
                .put("triggerMethod", 0).put("description", "AAPL").put("value", value);
        JSONObject definition = new JSONObject().put("conditions", new JSONArray().put(condition))
                .put("email", "alice@example.com").put("account", "U1000001");
        ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.computeIfAbsent("U1000001", a -> new ConcurrentHashMap<>())
                .put(id, new JSONObject().put("id", id).put("name", name).put("status", 0).put("definition", definition));
    }

    /** Alice's account has an alert (AAPL at 200 or more); she logs in and opens the alerts list. */
    private Host openAlertsList() throws Exception {
        seed(7, "AAPL above 200", ">=", "200");
        Host host = logIn("alice", "alice-pass-1");
        RootContainerActivity main = (RootContainerActivity) host.foreground();
        // the screen of the navigation menu's Alerts item (the main screen shows no button to the menu)
        main.startActivity(DefaultNavMenuProvider.instance.getMenuItems(main).get("ALERTS").getIntent());
        host.waitMillis(3000);
        assertEquals(Alerts2ListActivity.class, host.foreground().getClass());
        return host;
    }

    @Test
    public void aNoteWrittenInTheNoteEditorIsSavedWithTheAlert() throws Exception {
        Host host = openAlertsList();
        host.tap("AAPL above 200").waitMillis(2000);
        host.tap("Add note").waitMillis(1000);
        host.type("alert_note_text_input", "Sell half").tap("ok_button").waitMillis(1000);
        assertEquals("Sell half", ((TextView) host.find("alert_message_text")).getText().toString());
        host.tap("save_button").waitMillis(2000);
        JSONObject saved = ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.get("U1000001").get(7L);
        assertEquals("Sell half", saved.getJSONObject("definition").optString("message"));
    }
}
