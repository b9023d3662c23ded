/*
 * Loads the list of decision makers from the server and lets callers wait for it. runWhenLoaded
 * sends at most one request until reset, and queues callbacks until the response is handled. The
 * response handler refills the list and selects the entry matching the server's default code. On
 * success and on error alike, it then marks the load complete and runs every queued callback.
 * Lookups match an entry by code or name and fall back to the shared empty entry. reset clears the
 * flags and data, so the next runWhenLoaded sends a new request.
 */
package orders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.StringUtils;

import commands.ResponseCallback;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ProtocolUtils;
import fix.message.ServerResponse;

import utils.Logger;

/**
 * Registry to manage the decision maker info <br>
 * We only allow one request per session.
 */
public class DecisionMakerRegistry {

    /**
     * Default DM if found DM is missing
     */
    public static final DecisionMaker emptyEntry = new DecisionMaker("","");
    public static final DecisionMakerRegistry instance = new DecisionMakerRegistry();
    /**
     * The response handler sets this to the entry whose code matches the server's default, or
     * leaves it null when none matches. An error or reset also leaves it null. selectDecisionMaker
     * may instead set it to emptyEntry.
     */
    public DecisionMaker selected;
    public final DecisionMakerCallback responseHandler = new DecisionMakerCallback();
    /**
     * Guards the single outgoing request: the first runWhenLoaded flips it from false to true, and
     * only reset turns it back to false.
     */
    public final AtomicBoolean requested = new AtomicBoolean(false);
    /**
     * Set once a response, success or error, has been handled. Both sides lock on this object, so
     * a waiting callback is either queued before the handler drains the queue or run at once by
     * runWhenLoaded.
     */
    public final AtomicBoolean completed = new AtomicBoolean(false);
    public List decisionMakers = new ArrayList();
    /**
     * Callbacks waiting for the response. Copy-on-write lets the handler iterate a snapshot while
     * runWhenLoaded adds under the lock.
     */
    public List pendingCallbacks = new CopyOnWriteArrayList();

    public List getDecisionMakers() {
        return decisionMakers;
    }

    /**
     * Returns a new list holding the current entries, so the caller can keep or change it without
     * altering the registry's list.
     */
    public List copyDecisionMakers() {
        List out = new ArrayList();
        out.addAll(decisionMakers);
        return out;
    }

    public DecisionMaker getSelected() {
        return selected;
    }

    /**
     * An unknown or empty code selects emptyEntry rather than null.
     */
    public void selectDecisionMaker (String dmCode) {
        selected = findDecisionMaker(dmCode);
    }

    /**
     * Scans entries in list order and returns the first whose code or name equals the argument.
     * For example, "X" matches an entry with code "X" or one named "X". Empty input or no match
     * gives emptyEntry, never null.
     */
    public DecisionMaker findDecisionMaker(String codeOrName) {
        if (StringUtils.isNotEmpty(codeOrName)) {
            for (Iterator iter = decisionMakers.iterator(); iter.hasNext();) {
                DecisionMaker dm = (DecisionMaker) iter.next();
                if (StringUtils.stringsEqual(dm.getCode(), codeOrName) || StringUtils.stringsEqual(dm.getName(), codeOrName)) {
                    return dm;
                }
            }
        }
        return emptyEntry;
    }

    public class DecisionMakerCallback extends ResponseCallback {
        @Override
        public void onError(String error) {
            // Drops the earlier list, so callers see an empty registry after a failed load.
            decisionMakers.clear();
            selected = null;

            // Completion is set before the queue is drained. A racing runWhenLoaded has therefore
            // either queued its callback already, so it runs here, or sees completed and runs the
            // callback itself.
            synchronized (completed) { completed.set(true); }
            for (Iterator iterator = pendingCallbacks.iterator(); iterator.hasNext();) {
                Runnable r =  (Runnable) iterator.next();
                r.run();
            }
            pendingCallbacks.clear();
            Logger.warning("Decision Makers error response received, error: " + error);
        }

        @Override public void onSuccess(ServerResponse response) {

            decisionMakers.clear();
            selected = null;
            // The payload is the JSON_PAYLOAD field of the parsed response data. A null payload
            // leaves the list empty, but the finally block still completes the load.
            String dmWrapperPayload = FieldDefs.JSON_PAYLOAD.getString(ProtocolUtils.parse(response.getData()), 0);
            try {
                if (dmWrapperPayload != null) {
                    JSONObject dmWrapperObject = new JSONObject(dmWrapperPayload);

                    // find default dm
                    String defaultDmCode = dmWrapperObject.optString("default_decision_maker");

                    JSONArray array = dmWrapperObject.optJSONArray("decision_makers");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) { // for each item of the JSONArray
                            // Each item needs both "code" and "name". A missing key throws
                            // JSONException, which ends the loop but keeps the entries already
                            // added.
                            DecisionMaker decisionMaker = new DecisionMaker (array.getJSONObject(i));
                            decisionMakers.add(decisionMaker);
                            if (StringUtils.isNotEmpty(decisionMaker.getCode())) {
                                if (StringUtils.stringsEqual(decisionMaker.getCode(), defaultDmCode)) {
                                    // If several entries share the default code, the last one
                                    // wins.
                                    selected = decisionMaker;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error(e.getMessage(), e);
            } finally {
                // notify listeners
                synchronized (completed) { completed.set(true); }
                for (Iterator iterator = pendingCallbacks.iterator(); iterator.hasNext();) {
                    Runnable r =  (Runnable) iterator.next();
                    r.run();
                }
                pendingCallbacks.clear();
            }
        }
    }

    /**
     * Any call starts the load once, and onDone may be null just to trigger it. The callback runs
     * on the caller's thread when the load is already complete, otherwise on the thread that
     * handles the response.
     */
    public void runWhenLoaded(Runnable onDone) {
        if (requested.compareAndSet(false, true)) {
            ControlRegistry.getInstance().sendMessage(DecisionMakerRequest.create(), responseHandler);
        }

        // onDone runs after the synchronized block, so the lock is held only for the check and the
        // queueing.
        boolean immediate = false;
        synchronized (completed) {
            if (completed.get()) {
                immediate = true;
            } else {
                if (onDone != null) { // else queuing callback to run later
                    pendingCallbacks.add(onDone);
                }
            }
        }
        if (immediate) {
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    public boolean isRequested() {
        return requested.get();
    }

    /**
     * Clears both flags and the data, so the next runWhenLoaded sends a fresh request.
     */
    public void reset() {
        requested.set(false);
        completed.set(false);
        decisionMakers.clear();
        selected = null;
    }

    /**
     * Request message of type "dm" that carries only a fresh id.
     */
    public static class DecisionMakerRequest extends FixMessage {

        public static String requestType = "dm";

        public DecisionMakerRequest() {
            super(requestType);
        }

        public static DecisionMakerRequest create() {
            DecisionMakerRequest req = new DecisionMakerRequest();
            req.addNewId();
            return req;
        }
    }

    public static class DecisionMaker {
        public String code;
        public String name;

        /**
         * Both values pass through StringUtils.notNull; equals and hashCode dereference code and
         * name directly.
         */
        public DecisionMaker(String code, String name) {
            this.code = StringUtils.notNull(code);
            this.name = StringUtils.notNull(name);
        }

        public DecisionMaker(JSONObject obj) throws JSONException {
            this(obj.getString("code"), obj.getString("name"));
        }

        /**
         * Tests identity with the shared emptyEntry. A separately built ("","") entry is therefore
         * not treated as empty here, even though equals would match it.
         */
        public static boolean isEmptyEntry(DecisionMaker dm) {
            return dm == null || dm == DecisionMakerRegistry.emptyEntry;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        /**
         * Two entries are equal when both code and name match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DecisionMaker that = (DecisionMaker) o;

            if (!code.equals(that.code)) {
                return false;
            }
            return name.equals(that.name);

        }

        @Override
        public int hashCode() {
            int result = code.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }
    }

}
