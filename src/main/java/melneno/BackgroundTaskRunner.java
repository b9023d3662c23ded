package melneno;

import atws.shared.web.WebAppContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import links.LinkEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The web apps that the server described (webapps descriptors, see WebAppDescriptorsMetaData.WEBAPPS and the
 * descriptor requests of the named URL logic): one entry a web app, holding the context it starts from (URL, title,
 * SSO, parameters). Screens that depend on which web apps exist (menus, homepage) register a task that runs when
 * the descriptors change.
 */
public class BackgroundTaskRunner {
    private static final Map<RestWebAppName, BackgroundTaskRunner> s_webApps = new ConcurrentHashMap<>();
    private static final List<Runnable> s_tasks = new CopyOnWriteArrayList<>();
    private static volatile String s_host;

    private final RestWebAppName m_name;
    private final WebAppContext m_initData;

    public BackgroundTaskRunner(RestWebAppName name, WebAppContext initData) {
        m_name = name;
        m_initData = initData;
    }

    public RestWebAppName getName() {
        return m_name;
    }

    /** The stored context; callers change a clone of it. */
    public WebAppContext getInitData() {
        return m_initData;
    }

    public WebAppContext getWebAppContext() {
        return m_initData;
    }

    /** The descriptor of this web app, or null when the server described none. */
    public static BackgroundTaskRunner find(RestWebAppName name) {
        return name != null ? s_webApps.get(name) : null;
    }

    public static BackgroundTaskRunner forApp(RestWebAppName name) { return find(name); }
    public static BackgroundTaskRunner findTask(RestWebAppName name) { return find(name); }
    public static BackgroundTaskRunner findWebApp(RestWebAppName name) { return find(name); }

    /** The web app host: relative web app URLs are below it (null until the descriptors came). */
    public static String host() {
        return s_host;
    }

    public static void store(RestWebAppName name, WebAppContext initData) {
        s_webApps.put(name, new BackgroundTaskRunner(name, initData));
        runTasks();
    }

    /**
     * Takes the descriptors file: {"host": web app host, "webapps":[{"id":code name,"title","url","sso","params":{}}]}. Web apps this
     * app does not know are left out; the others replace what was there.
     */
    public static void initialize(String content) {
        try {
            JSONObject descriptors = new JSONObject(content);
            s_host = descriptors.optString("host", null);
            JSONArray webApps = descriptors.optJSONArray("webapps");
            Map<RestWebAppName, BackgroundTaskRunner> read = new ConcurrentHashMap<>();
            for (int i = 0; webApps != null && i < webApps.length(); i++) {
                LinkEntry descriptor = LinkEntry.fromJson(webApps.getJSONObject(i));
                RestWebAppName name = RestWebAppName.byCodeName(descriptor.id());
                if (name != null && descriptor.isValid()) {
                    read.put(name, new BackgroundTaskRunner(name, WebAppContext.fromDescriptor(descriptor)));
                }
            }
            s_webApps.clear();
            s_webApps.putAll(read);
        } catch (JSONException e) {
            Logger.err("BackgroundTaskRunner.initialize: bad descriptors", e);
        }
        runTasks();
    }

    /** Forgets the descriptors (another user logs in). */
    public static void clear() {
        s_webApps.clear();
        s_host = null;
        runTasks();
    }

    public static void addTask(Runnable task) {
        if (!s_tasks.contains(task)) {
            s_tasks.add(task);
        }
    }

    public static void removeTask(Runnable task) {
        s_tasks.remove(task);
    }

    public static void register(Runnable task) { addTask(task); }
    public static void unregister(Runnable task) { removeTask(task); }

    private static void runTasks() {
        for (Iterator<Runnable> it = s_tasks.iterator(); it.hasNext(); ) {
            it.next().run();
        }
    }
}
