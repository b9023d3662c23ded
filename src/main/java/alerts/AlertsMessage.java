package alerts;

import fields.FieldDefs;

import fix.message.FixMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * Alerts on the wire (message type "AL"). Saving one (forAlert) carries ID, ORDER_ID the alert's id
 * when it has one, NAME, TRANSMIT whether active, JSON_PAYLOAD its definition; asking about
 * several (forIds) carries ID and EXTRA_IDS their ids comma separated; asking for an account's alerts
 * (forAccount) carries ID and ACCOUNT; deleting one (forRemoval) carries ID and ORDER_ID. The server answers under the
 * ID (AlertsCommand).
 */
public class AlertsMessage extends FixMessage {
    public static final String TYPE = "AL";

    public AlertsMessage() {
        super(TYPE);
    }

    public static AlertsMessage forAlert(Alert alert) {
        AlertsMessage m = new AlertsMessage();
        m.addNewId();
        m.addField(FieldDefs.ORDER_ID.create(alert.id));
        m.addField(FieldDefs.NAME.create(alert.name));
        m.addField(FieldDefs.TRANSMIT.create(alert.active));
        m.addField(FieldDefs.JSON_PAYLOAD.create(alert.definition != null ? alert.definition.toString() : new JSONObject().toString()));
        return m;
    }

    /** Asks for the account's alerts (AlertsStorage keeps them). */
    public static AlertsMessage forAccount(String account) {
        AlertsMessage m = new AlertsMessage();
        m.addNewId();
        m.addField(FieldDefs.ACCOUNT.create(account));
        return m;
    }

    /** Asks the server to delete the alert (ORDER_ID without NAME). */
    public static AlertsMessage forRemoval(Long alertId) {
        AlertsMessage m = new AlertsMessage();
        m.addNewId();
        m.addField(FieldDefs.ORDER_ID.create(alertId));
        return m;
    }

    public static AlertsMessage forIds(List alertIds) {
        AlertsMessage m = new AlertsMessage();
        m.addNewId();
        StringBuilder ids = new StringBuilder();
        for (Object id : alertIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        m.addField(FieldDefs.EXTRA_IDS.create(ids.toString()));
        return m;
    }
}
