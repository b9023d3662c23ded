package core;

import android.content.Context;

import atws.shared.app.AppStartupParamsMgr;

import commands.BaseCommand;

import common.ILoggerCallback;

import control.ControlRegistry;

import cqe.SsoRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.ServiceResponse;

import utils.Logger;
import utils.ResultCallback;
import utils.SimulationFlag;

/**
 * The CQE services of the server: texts and explanations a screen asks for by service id (why an order was
 * refused, a liquidation, a disclaimer ...), answered as a ServiceResponse. The services the server offers come
 * with a list request and are kept; answers are kept a while (SsoRegistry). Also the user's pending portal tasks
 * (the pending tasks bulletin).
 */
public class CoreHolder {
    /** The server's CQE message: JSON {"service": id, "params": {...}, "context": ...} or {"list": true}. */
    public static final String MESSAGE_TYPE = "CQE";

    /** Debug: answers are taken as failed / pending tasks are simulated / second tracker. */
    public static final SimulationFlag cqeTrackerFlag = new SimulationFlag("cqeTracker");
    public static final SimulationFlag pendingTasksFlag = new SimulationFlag("pendingTasks");
    public static final SimulationFlag secondCqeTrackerFlag = new SimulationFlag("secondCqeTracker");
    /** Debug: the service answers are simulated (toggled from the debug menu; it starts off). */
    public static final SimulationFlag serviceResponseFlag = new SimulationFlag("serviceResponse", Boolean.FALSE);
    /** Debug: a link that replaces the one in every answer. */
    public static String linkOverrideUrl;

    private static final CoreHolder s_instance = new CoreHolder();

    private final Map<String, ServiceDescriptor> m_services = new LinkedHashMap<>();
    private final PortalTasks m_portalTasks = new PortalTasks();
    private volatile ILoggerCallback m_logger;

    public static CoreHolder instance() { return s_instance; }
    public static CoreHolder getInstance() { return s_instance; }
    public static CoreHolder getCore() { return s_instance; }

    /** The login messages screen closed: the start goes on as usual. */
    public static void resetStartupMode(Context context) {
        AppStartupParamsMgr.clearStartupParams();
    }

    public void setLogger(ILoggerCallback logger) {
        m_logger = logger;
    }

    // ---- services ----

    public synchronized boolean supports(String serviceId) {
        return m_services.containsKey(serviceId);
    }

    public boolean isFeatureEnabled(String serviceId) {
        return supports(serviceId);
    }

    public synchronized void clearServices() {
        m_services.clear();
        SsoRegistry.instance().clear();
    }

    public void requestServiceList(ResultCallback<Set<ServiceDescriptor>> callback) {
        try {
            send(new JSONObject().put("list", true), new Answer() {
                @Override
                void onAnswer(JSONObject json) {
                    JSONArray list = json.optJSONArray("services");
                    Set<ServiceDescriptor> services = new LinkedHashSet<>();
                    synchronized (CoreHolder.this) {
                        m_services.clear();
                        for (int i = 0; list != null && i < list.length(); i++) {
                            ServiceDescriptor descriptor = new ServiceDescriptor(list.optJSONObject(i));
                            m_services.put(descriptor.id(), descriptor);
                            services.add(descriptor);
                        }
                    }
                    callback.onSuccess(services);
                }

                @Override
                void onFail(String reason) {
                    callback.onError(reason);
                }
            });
        } catch (JSONException e) {
            callback.onError(e.getMessage());
        }
    }

    /** The descriptor of a service; refresh: asks the server for the list first. */
    public void findDescriptor(String serviceId, ResultCallback<ServiceDescriptor> callback, boolean refresh) {
        ServiceDescriptor known;
        synchronized (this) {
            known = m_services.get(serviceId);
        }
        if (known != null && !refresh) {
            callback.onSuccess(known);
            return;
        }
        requestServiceList(new ResultCallback<Set<ServiceDescriptor>>() {
            @Override
            public void onSuccess(Set<ServiceDescriptor> services) {
                ServiceDescriptor found;
                synchronized (CoreHolder.this) {
                    found = m_services.get(serviceId);
                }
                if (found != null) {
                    callback.onSuccess(found);
                } else {
                    callback.onError("no service " + serviceId);
                }
            }

            @Override
            public void onError(String reason) {
                callback.onError(reason);
            }
        });
    }

    /** Asks a service; link: the page it is asked for (may be null); context: what the answer explains (may be null). */
    public void requestService(Context activity, String serviceId, Map params, String link, Object context, ResultCallback callback) {
        String key = serviceId + (params != null ? params.toString() : "") + (context != null ? context : "");
        ServiceResponse kept = SsoRegistry.instance().get(key);
        if (kept != null) {
            callback.onSuccess(kept);
            return;
        }
        try {
            JSONObject request = new JSONObject().put("service", serviceId)
                    .put("params", new JSONObject(params != null ? params : Collections.emptyMap()));
            if (link != null) {
                request.put("link", link);
            }
            if (context != null) {
                request.put("context", context);
            }
            send(request, new Answer() {
                @Override
                void onAnswer(JSONObject json) {
                    if (cqeTrackerFlag.isSimulationOn()) {
                        callback.onFailure("simulated CQE failure");
                        return;
                    }
                    if (linkOverrideUrl != null && json.has("link")) {
                        try {
                            json.put("link", linkOverrideUrl);
                        } catch (JSONException ignored) {
                            // a key that is there takes a text
                        }
                    }
                    ServiceResponse answer = new ServiceResponse(json);
                    SsoRegistry.instance().put(key, answer);
                    callback.onSuccess(answer);
                }

                @Override
                void onFail(String reason) {
                    callback.onFailure(reason);
                }
            });
        } catch (JSONException e) {
            callback.onFailure(e.getMessage());
        }
    }

    public void request(Context activity, String serviceId, Map params, String link, Object context, ResultCallback callback) {
        requestService(activity, serviceId, params, link, context, callback);
    }

    public void requestCqe(Context activity, String serviceId, Map params, String link, Object context, ResultCallback callback) {
        requestService(activity, serviceId, params, link, context, callback);
    }

    public void loadMessage(Context activity, String serviceId, Map params, String link, Object context, ResultCallback callback) {
        requestService(activity, serviceId, params, link, context, callback);
    }

    // ---- pending portal tasks ----

    public PortalTasks getPortalTasks() {
        return m_portalTasks;
    }

    /** The pending portal tasks, one an item. */
    public List<String> pendingItems() {
        return m_portalTasks.m_items;
    }

    /** The pending tasks bulletin was shown: its tasks are known to the user. */
    public void onPendingTasksShown() {
        m_portalTasks.m_shownTime = System.currentTimeMillis();
    }

    /** The user's pending tasks of the portal (a pending tasks bulletin names them and the portal page). */
    public static class PortalTasks {
        private final List<String> m_items = new CopyOnWriteArrayList<>();
        private volatile String m_url;
        private volatile long m_shownTime;

        public void update(String url, List<String> items) {
            m_url = url;
            m_items.clear();
            m_items.addAll(items);
        }

        public boolean hasPending() {
            return pendingTasksFlag.isSimulationOn() || !m_items.isEmpty();
        }

        public boolean hasPendingTasks() {
            return hasPending();
        }

        public String getUrl() {
            return m_url;
        }

        public long shownTime() {
            return m_shownTime;
        }
    }

    // ---- the server ----

    private abstract static class Answer {
        abstract void onAnswer(JSONObject json);

        abstract void onFail(String reason);
    }

    private void send(JSONObject request, Answer answer) {
        log("CQE request: " + request);
        FixMessage message = new FixMessage(MESSAGE_TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(request.toString()));
        String id = ControlRegistry.getInstance().sendMessage(message, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                log("CQE answer: " + json);
                if (json == null) {
                    answer.onFail("CQE answer without payload");
                } else if (json.has("error")) {
                    answer.onFail(json.optString("error"));
                } else {
                    answer.onAnswer(json);
                }
            }

            @Override
            public void onMessage(String text) {
                log("CQE failed: " + text);
                answer.onFail(text);
            }
        });
        if (id == null) {
            answer.onFail("not connected");
        }
    }

    private void log(String text) {
        Logger.log(text, true);
        ILoggerCallback logger = m_logger;
        if (logger != null) {
            logger.logMessageWithFlag(text, false);
        }
    }
}
