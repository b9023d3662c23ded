package alerts;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the alert listeners when the server reports a triggered alert (message type "AT": NAME,
 * COMMENT the text). It is the standing command of that message type.
 */
public class AlertManager extends BaseCommand {
    public static final String TYPE = "AT";

    private final CopyOnWriteArrayList<AlertListener> m_listeners = new CopyOnWriteArrayList<>();

    public void addListener(AlertListener listener) {
        m_listeners.addIfAbsent(listener);
    }

    @Override
    public String messageType() {
        return TYPE;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onResponse(ServerResponse response) {
        String name = FieldDefs.NAME.get(response.getMessage());
        String text = FieldDefs.COMMENT.get(response.getMessage());
        for (AlertListener listener : m_listeners) {
            listener.onAlertTriggered(name, text);
        }
    }
}
