package links;

import commands.BaseCommand;

import control.ServiceLocator;

import fix.message.ServerResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The links of an LK message: the answer to a links request, or links the server sends without being asked
 * (a standing command, persistent). They go into the links registry (control.ServiceLocator), so later requests
 * find them, and to the callback. key: the one link key the callback wants ("" for all).
 */
public class LinksCommand extends BaseCommand {
    private final LinksCallback m_callback;
    private final String m_key;
    private final boolean m_persistent;

    public LinksCommand(LinksCallback callback, String key, boolean persistent) {
        m_callback = callback;
        m_key = key;
        m_persistent = persistent;
    }

    @Override
    public String messageType() {
        return ServiceLocator.MESSAGE_TYPE;
    }

    @Override
    public boolean isPersistent() {
        return m_persistent;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        if (json == null) {
            onMessage("links without payload");
            return;
        }
        try {
            Map<String, List<LinkEntry>> links = ServiceLocator.getInstance().store(json);
            if (m_key != null && !m_key.isEmpty()) {
                links.keySet().retainAll(Collections.singleton(m_key));
            }
            m_callback.onLinks(links);
        } catch (JSONException e) {
            onMessage("bad links: " + e.getMessage());
        }
    }

    @Override
    public void onMessage(String message) {
        m_callback.onFail(message);
    }
}
