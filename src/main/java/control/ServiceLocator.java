package control;

import fields.FieldDefs;

import fix.message.FixMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import links.DepositDestination;
import links.LinkEntry;
import links.LinksCallback;
import links.LinksCommand;
import links.VideoLinkCallback;

import melneno.RestWebAppName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The links registry: the links the server keeps for the app, by link type (DepositDestination) or web app
 * (RestWebAppName, whose descriptor is its link), asked for with a links request (message "LK": the keys; the
 * answer maps each key to its links). Answers are kept, so a link asked for again comes from the cache; the
 * callbacks get a map from key to the list of links of that key.
 */
public class ServiceLocator {
    public static final String MESSAGE_TYPE = "LK";

    private static final ServiceLocator s_instance = new ServiceLocator();

    private final Map<String, List<LinkEntry>> m_cache = new ConcurrentHashMap<>();

    public static ServiceLocator instance() {
        return s_instance;
    }

    public static ServiceLocator getInstance() {
        return s_instance;
    }

    public static ServiceLocator getLinkService() {
        return s_instance;
    }

    public static ServiceLocator linkManager() {
        return s_instance;
    }

    // ---- requests ----

    public void request(DepositDestination type, VideoLinkCallback callback) {
        requestKeys(Collections.singletonList(type.key()), callback);
    }

    /** The links of one key: a link type's key or another the server keeps (such as "private_label"). */
    public void request(String key, VideoLinkCallback callback) {
        requestKeys(Collections.singletonList(key), callback);
    }

    public void requestLink(DepositDestination type, VideoLinkCallback callback) {
        request(type, callback);
    }

    public void requestLinks(DepositDestination type, VideoLinkCallback callback) {
        request(type, callback);
    }

    public void requestLinks(Collection<DepositDestination> types, VideoLinkCallback callback) {
        List<String> keys = new ArrayList<>();
        for (DepositDestination type : types) {
            keys.add(type.key());
        }
        requestKeys(keys, callback);
    }

    public void requestLinks(RestWebAppName webApp, VideoLinkCallback callback) {
        requestWebAppDescriptor(webApp, callback);
    }

    /** The descriptor of a web app (its URL, title, whether it signs in). */
    public void requestWebAppDescriptor(RestWebAppName webApp, VideoLinkCallback callback) {
        requestKeys(Collections.singletonList(webApp.codeName()), callback);
    }

    /** A link of this type that came before, or null. */
    public LinkEntry getCachedLink(DepositDestination type) {
        List<LinkEntry> links = m_cache.get(type.key());
        return links != null && !links.isEmpty() ? links.get(0) : null;
    }

    /** The links of a key that came before, or null while they haven't come. */
    public List<LinkEntry> getRights(String key) {
        return m_cache.get(key);
    }

    /** Forgets the links (another user logs in). */
    public void clear() {
        m_cache.clear();
    }

    private void requestKeys(List<String> keys, VideoLinkCallback callback) {
        Map<String, List<LinkEntry>> cached = new HashMap<>();
        for (String key : keys) {
            List<LinkEntry> links = m_cache.get(key);
            if (links == null) {
                cached = null;
                break;
            }
            if (!links.isEmpty()) {
                cached.put(key, links);
            }
        }
        if (cached != null) {
            callback.onResult(cached);
            return;
        }
        FixMessage message = new FixMessage(MESSAGE_TYPE);
        message.addNewId();
        try {
            message.addField(FieldDefs.JSON_PAYLOAD.create(new JSONObject().put("keys", new JSONArray(keys)).toString()));
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        String id = ControlRegistry.getInstance().sendMessage(message, new LinksCommand(new LinksCallback() {
            @Override
            public void onLinks(Map links) {
                callback.onResult(links);
            }

            @Override
            public void onFail(String reason) {
                Logger.warning("ServiceLocator: links request failed: " + reason);
                callback.onError(reason);
            }
        }, "", false));
        if (id == null) {
            callback.onError("not connected");
        }
    }

    /** Reads an answer {"links": {key: [link, ...]}} into the cache and the map the callbacks get (the keys that have links). */
    public Map<String, List<LinkEntry>> store(JSONObject answer) throws JSONException {
        Map<String, List<LinkEntry>> out = new HashMap<>();
        JSONObject links = answer.optJSONObject("links");
        if (links != null) {
            for (Iterator<String> it = links.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray entries = links.getJSONArray(key);
                List<LinkEntry> list = new ArrayList<>();
                for (int i = 0; i < entries.length(); i++) {
                    list.add(LinkEntry.fromJson(entries.getJSONObject(i)));
                }
                m_cache.put(key, list);
                if (!list.isEmpty()) {
                    out.put(key, list);
                }
            }
        }
        return out;
    }

    // ---- reading an answer ----

    /** The first link of a key in an answer map, or null. */
    public static LinkEntry parse(String key, Map links) {
        Object value = links != null ? links.get(key) : null;
        if (value instanceof LinkEntry) {
            return (LinkEntry) value;
        }
        if (value instanceof List && !((List) value).isEmpty()) {
            return (LinkEntry) ((List) value).get(0);
        }
        return null;
    }

    public static LinkEntry findLink(String key, Map links) { return parse(key, links); }
    public static LinkEntry findLink(DepositDestination type, Map links) { return parse(type.key(), links); }
    public static LinkEntry parseEntry(DepositDestination type, Map links) { return parse(type.key(), links); }
    public static LinkEntry parseLinkEntry(DepositDestination type, Map links) { return parse(type.key(), links); }
    public static LinkEntry parseWebAppDescriptor(RestWebAppName webApp, Map links) { return parse(webApp.codeName(), links); }
    public static LinkEntry getLinkData(RestWebAppName webApp, Map links) { return parse(webApp.codeName(), links); }
}
