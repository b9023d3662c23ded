package info;

import commands.BaseCommand;

import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Logger;

/** Hands the items of an InfoMessage's answer ({"items": [...]}) to its callback. */
public class InfoCommand extends BaseCommand {
    private final InfoCallback m_callback;

    public InfoCommand(InfoCallback callback) {
        m_callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        JSONArray array = json != null ? json.optJSONArray("items") : null;
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(item);
            }
        }
        m_callback.onInfo(items);
    }

    @Override
    public void onMessage(String message) {
        Logger.error("InfoCommand: " + message);
    }
}
