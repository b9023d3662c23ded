package selvetro;

import app.webdata.ApiRequest;
import app.webdata.ChartResponse;
import app.webdata.ConidListResponse;
import app.webdata.FactorScoreResponse;
import app.webdata.ScreenerCriteriaRequest;
import app.webdata.SelectorRequest;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import screenerapi.ScreenerDetailsRequest;
import screenerapi.ScreenerDeleteRequest;
import screenerapi.ScreenerDeleteResponse;
import screenerapi.ScreenerSaveResponse;
import screenerapi.ScreenerUpdateRequest;
import screenerapi.ScreenerUpdateResponse;

import savedscreener.ModifySavedScreenerRequest;

import screenermodel.SelvetroRequest;

import selvetro.model.SavedScreener;
import selvetro.model.SavedScreenerDetailsResponse;

import utils.Logger;
import utils.ResultCallback;

/**
 * The screeners of the session: what the server gave of the saved screeners and their metadata,
 * by request. A new session starts without (reset). Each request goes to the server as a SCREENER
 * message whose JSON names the action ("metadata": the predefined screeners by category,
 * "customMetadata": what a custom screener may filter on, "selector": the factors of a selector);
 * the answer is kept under the request's key, so a second request for it is answered at once.
 */
public class ScreenerManager {
    public static final String MESSAGE_TYPE = "SCREENER";

    /** The key of the predefined screeners (their categories). */
    public static final String PREDEFINED_METADATA_REQUEST = "metadata";
    /** The predefined metadata, under the name the industry filter asks its sectors by. */
    public static final String industryMetadataRequest = PREDEFINED_METADATA_REQUEST;
    /** The key of the custom screeners' metadata. */
    public static final String CUSTOM_METADATA_REQUEST = "customMetadata";
    /** The custom screeners' metadata, under the name the location picker asks it by. */
    public static final String METADATA_REQUEST = CUSTOM_METADATA_REQUEST;
    /** The custom screeners' metadata, under the name the screener list asks it by (its selectors' columns and filters). */
    public static final String SELECTOR_REQUEST = CUSTOM_METADATA_REQUEST;
    /** The predefined metadata, under the name the screener list asks it by. */
    public static final String PREDEFINED_REQUEST = PREDEFINED_METADATA_REQUEST;

    private static final String SAVED_SCREENERS_REQUEST = "savedScreeners";

    private static final ScreenerManager INSTANCE = new ScreenerManager();

    private final Map<String, Object> m_loaded = new ConcurrentHashMap<>();
    private final List<Listener> m_listeners = new CopyOnWriteArrayList<>();

    /** Hears the changes of the saved screeners. */
    public interface Listener {
        default void onScreenerSaved(ScreenerSaveResponse response, String newScreenerName) {
        }

        default void onScreenerDeleted() {
        }

        default void onSelvetroChanged() {
        }
    }

    /** Makes the session's object from the server's answer. */
    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    public static ScreenerManager instance() {
        return INSTANCE;
    }

    public static ScreenerManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        m_loaded.clear();
    }

    public void addListener(Listener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        m_listeners.remove(listener);
    }

    /** The predefined screeners by category, under the request's key. */
    public void requestMetadata(String requestKey, ResultCallback<ScreenerCategories> callback) {
        request(requestKey, new JSONObject(), "metadata", ScreenerCategories::fromJson, callback);
    }

    /** What a custom screener may filter on, under the request's key. */
    public void requestCustomMetadata(String requestKey, ResultCallback<CustomScreenerMetadata> callback) {
        request(requestKey, new JSONObject(), "customMetadata", CustomScreenerMetadata::fromJson, callback);
    }

    /** The factors of the request's selector (an asset class, or a saved screener's selector). */
    public void requestSelector(SelectorRequest selectorRequest, ResultCallback<PredefinedFactors> callback) {
        JSONObject params = new JSONObject();
        try {
            for (Map.Entry<String, String> e : selectorRequest.params().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            callback.fail(e.getMessage());
            return;
        }
        request(selectorKey(selectorRequest), params, "selector", PredefinedFactors::fromJson, callback);
    }

    /**
     * The user's saved screeners, in the server's order; with useCache the list the session has is
     * answered at once. Each screener's details are kept (findScreenerDetails).
     */
    public void requestSelvetro(SelvetroRequest request, ResultCallback<List<SavedScreener>> callback, boolean useCache) {
        if (!useCache) {
            m_loaded.remove(SAVED_SCREENERS_REQUEST);
        }
        request(SAVED_SCREENERS_REQUEST, new JSONObject(), SAVED_SCREENERS_REQUEST, this::readSavedScreeners, callback);
    }

    /**
     * Runs a custom screener: the request's body (JSON: selector, locations, sort direction id,
     * filters) goes to the server, which answers the matching contracts in rank order. Each run
     * asks the server again.
     */
    public void requestCustomScannerSnapshot(ApiRequest request, ResultCallback<ConidListResponse> callback) {
        requestSnapshot(request, "customScannerSnapshot", ConidListResponse::new, callback);
    }

    /**
     * Runs a factor screener: the request's body (JSON: selector, locations, factors, filters) goes
     * to the server, which answers the contracts with their overall and per-factor scores.
     */
    public void requestFactorSnapshot(ApiRequest request, ResultCallback<FactorScoreResponse> callback) {
        requestSnapshot(request, "factorSnapshot", FactorScoreResponse::new, callback);
    }

    /**
     * Asks for a filter's histogram under the request's other filters (JSON body: selector,
     * locations, filters, histogram id); the server answers the chart each time it is asked.
     */
    public void requestHistogramSnapshot(ScreenerRequest request, ResultCallback<ChartResponse> callback) {
        requestSnapshot(request, "histogram", ChartResponse::new, callback);
    }

    private <T> void requestSnapshot(ApiRequest request, String action, Parser<T> parser, ResultCallback<T> callback) {
        JSONObject params;
        try {
            params = new JSONObject(request.body());
        } catch (JSONException e) {
            callback.fail(e.getMessage());
            return;
        }
        request(null, params, action, parser, callback);
    }

    /**
     * Saves a screener under a name (JSON like a saved screener's details: selector, locations, the
     * sort direction id, filters and factors); the saved screeners are asked again after it and the
     * listeners hear the saved screener with its name.
     */
    public void saveScreener(String name, ScreenerCriteriaRequest selector, List<ScreenerLocation> locations, String sortId,
                             List<SavedScreenerDetailsResponse.FilterEntry> filters, List<ScreenerFactors.FactorEntry> factors) {
        JSONObject params;
        try {
            params = screenerJson(name, selector, sortId, filters, factors);
            JSONArray codes = new JSONArray();
            for (ScreenerLocation location : locations) {
                codes.put(location.code());
            }
            params.put("locations", codes);
        } catch (JSONException e) {
            Logger.warning("Screener save failed: " + e.getMessage());
            return;
        }
        request(null, params, "saveScreener", json -> new ScreenerSaveResponse(json.optString("id"), json.optString("name", name)),
                new ResultCallback<ScreenerSaveResponse>() {
                    @Override
                    public void onDone(ScreenerSaveResponse result) {
                        m_loaded.remove(SAVED_SCREENERS_REQUEST);
                        for (Listener listener : m_listeners) {
                            listener.onScreenerSaved(result, name);
                        }
                    }
                });
    }

    /**
     * Saves a saved screener again under its id (its name, selector, description, sort direction,
     * filters and factors); the session asks its details and the saved screeners again after it.
     */
    public void updateScreener(ScreenerUpdateRequest request, ResultCallback<ScreenerUpdateResponse> callback) {
        JSONObject params;
        try {
            params = screenerJson(request.getName(), request.getSelector(), request.getDirectionId(), request.getFilters(), request.getFactors())
                    .put("id", request.getScreenerId()).put("description", request.getDescription());
        } catch (JSONException e) {
            callback.fail(e.getMessage());
            return;
        }
        request(null, params, "updateScreener", json -> new ScreenerUpdateResponse(json.optString("id")),
                changed(request.getScreenerId(), callback, Listener::onSelvetroChanged));
    }

    /**
     * Saves a saved screener again under its id from its modify screen (the server's "updateScreener"):
     * its new name, product type (selector), locations, the column it sorts by, its filters and its sort
     * keys (as factors: a key's signed weight); the session asks its details and the saved screeners
     * again after it, and the listeners hear it.
     */
    public void requestModifySavedScreener(ModifySavedScreenerRequest request, ResultCallback<ScreenerSaveResponse> callback) {
        JSONObject params;
        try {
            List<SavedScreenerDetailsResponse.FilterEntry> filters = new ArrayList<>();
            for (Filter.ScreenerFilterValue filter : request.getFilters()) {
                filters.add(new SavedScreenerDetailsResponse.FilterEntry(filter.key(), filter.value()));
            }
            List<ScreenerFactors.FactorEntry> factors = new ArrayList<>();
            for (ScreenerSort.SortKey key : request.getSortBy()) {
                factors.add(new ScreenerFactors.FactorEntry(key.getColumn(), key.getDirection()));
            }
            JSONArray codes = new JSONArray();
            for (ScreenerLocation location : request.getLocationCodes()) {
                codes.put(location.code());
            }
            params = screenerJson(request.getName(), request.getProductType(), request.getColumnToSort(), filters, factors)
                    .put("id", request.getScreenerId()).put("locations", codes);
        } catch (JSONException e) {
            callback.fail(e.getMessage());
            return;
        }
        request(null, params, "updateScreener", json -> new ScreenerSaveResponse(json.optString("id"), request.getName()),
                changed(request.getScreenerId(), callback, Listener::onSelvetroChanged));
    }

    /** Deletes a saved screener; the listeners hear it once the server has. */
    public void deleteScreener(ScreenerDeleteRequest request, ResultCallback<ScreenerDeleteResponse> callback) {
        JSONObject params;
        try {
            params = new JSONObject().put("id", request.getScreenerId());
        } catch (JSONException e) {
            callback.fail(e.getMessage());
            return;
        }
        request(null, params, "deleteScreener", json -> new ScreenerDeleteResponse(json.optString("id")),
                changed(request.getScreenerId(), callback, Listener::onScreenerDeleted));
    }

    /** A saved screener changed: its details and the saved screeners are asked again, the listeners hear it, then the callback. */
    private <T> ResultCallback<T> changed(String screenerId, ResultCallback<T> callback, java.util.function.Consumer<Listener> event) {
        return new ResultCallback<T>() {
            @Override
            public void done(T result) {
                m_loaded.remove(savedScreenerKey(screenerId));
                m_loaded.remove(SAVED_SCREENERS_REQUEST);
                m_listeners.forEach(event);
                callback.done(result);
            }

            @Override
            public void fail(String message) {
                callback.fail(message);
            }
        };
    }

    /** A screener as the server keeps it: name, selector, the sort direction (none: no sort), filters and factors. */
    private static JSONObject screenerJson(String name, ScreenerCriteriaRequest selector, String sortId,
                                           List<SavedScreenerDetailsResponse.FilterEntry> filters, List<ScreenerFactors.FactorEntry> factors) throws JSONException {
        JSONObject json = new JSONObject().put("name", name).put("selector", selector.name());
        JSONArray sorts = new JSONArray();
        if (sortId != null) {
            sorts.put(sortId);
        }
        json.put("sortCriteria", sorts);
        JSONArray filterArray = new JSONArray();
        for (SavedScreenerDetailsResponse.FilterEntry filter : filters) {
            filterArray.put(new JSONObject().put("code", filter.code()).put("value", filter.value()));
        }
        json.put("filters", filterArray);
        JSONArray factorArray = new JSONArray();
        for (ScreenerFactors.FactorEntry factor : factors) {
            factorArray.put(new JSONObject().put("id", factor.id()).put("value", factor.value()));
        }
        return json.put("factors", factorArray);
    }

    /** The user's saved screeners that the session has; null before they are loaded. */
    @SuppressWarnings("unchecked")
    public List<SavedScreener> findSavedScreeners() {
        return (List<SavedScreener>) m_loaded.get(SAVED_SCREENERS_REQUEST);
    }

    /** The details of a saved screener that the list of saved screeners gave; null before. */
    public SavedScreenerDetailsResponse findScreenerDetails(String screenerId) {
        Object loaded = m_loaded.get(savedScreenerKey(screenerId));
        return loaded instanceof SavedScreenerDetailsResponse ? (SavedScreenerDetailsResponse) loaded : null;
    }

    /** The details of a saved screener, from the server unless the session has them. */
    public void loadScreenerDetails(ScreenerDetailsRequest request, ResultCallback<SavedScreenerDetailsResponse> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", request.screenerId());
        } catch (JSONException e) {
            callback.fail(e.getMessage());
            return;
        }
        request(savedScreenerKey(request.screenerId()), params, "screenerDetails", json -> readScreenerDetails(json.optJSONObject("screener")), callback);
    }

    private static String savedScreenerKey(String screenerId) {
        return "screener:" + screenerId;
    }

    /** {"screeners": [screener details]} */
    private List<SavedScreener> readSavedScreeners(JSONObject json) throws JSONException {
        List<SavedScreener> screeners = new ArrayList<>();
        JSONArray array = json.optJSONArray("screeners");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject screener = array.optJSONObject(i);
            if (screener == null) {
                continue;
            }
            SavedScreenerDetailsResponse details = readScreenerDetails(screener);
            screeners.add(new SavedScreener(details.screenerId(), details.name()));
            m_loaded.put(savedScreenerKey(details.screenerId()), details);
        }
        return screeners;
    }

    /** {"id", "name", "sortCriteria": [field codes], "selector", "locations": [codes], "filters": [{code, value}], "factors": [{id, value}]} */
    private static SavedScreenerDetailsResponse readScreenerDetails(JSONObject screener) throws JSONException {
        if (screener == null) {
            throw new JSONException("no screener");
        }
        List<String> sortCriteria = new ArrayList<>();
        JSONArray sorts = screener.optJSONArray("sortCriteria");
        for (int j = 0; sorts != null && j < sorts.length(); j++) {
            sortCriteria.add(sorts.optString(j));
        }
        List<ScreenerLocation> locations = new ArrayList<>();
        JSONArray codes = screener.optJSONArray("locations");
        for (int j = 0; codes != null && j < codes.length(); j++) {
            locations.add(new ScreenerLocation(codes.optString(j)));
        }
        List<SavedScreenerDetailsResponse.FilterEntry> filters = new ArrayList<>();
        JSONArray filterArray = screener.optJSONArray("filters");
        for (int j = 0; filterArray != null && j < filterArray.length(); j++) {
            JSONObject filter = filterArray.getJSONObject(j);
            filters.add(new SavedScreenerDetailsResponse.FilterEntry(filter.getString("code"), filter.getString("value")));
        }
        List<ScreenerFactors.FactorEntry> factors = new ArrayList<>();
        JSONArray factorArray = screener.optJSONArray("factors");
        for (int j = 0; factorArray != null && j < factorArray.length(); j++) {
            JSONObject factor = factorArray.getJSONObject(j);
            factors.add(new ScreenerFactors.FactorEntry(factor.getString("id"), factor.getInt("value")));
        }
        return new SavedScreenerDetailsResponse(screener.optString("id"), screener.optString("name"), sortCriteria,
                new ScreenerCriteriaRequest(screener.optString("selector")), locations, filters, factors,
                screener.isNull("description") ? null : screener.optString("description", null));
    }

    /** The factors of the request's selector that the session has; null before they are loaded. */
    public PredefinedFactors findPredefinedFactors(SelectorRequest selectorRequest) {
        Object loaded = m_loaded.get(selectorKey(selectorRequest));
        return loaded instanceof PredefinedFactors ? (PredefinedFactors) loaded : null;
    }

    /** The factors of the request's selector; only called once they are loaded. */
    public PredefinedFactors requirePredefinedFactorsByMetadataRequest(SelectorRequest selectorRequest) {
        return require(selectorKey(selectorRequest), PredefinedFactors.class);
    }

    private static String selectorKey(SelectorRequest selectorRequest) {
        return "selector:" + selectorRequest.selector.getSelector();
    }

    /** The predefined screeners that the request's key loaded; only called once they are. */
    public ScreenerCategories requirePredefinedScreenerData(String requestKey) {
        return require(requestKey, ScreenerCategories.class);
    }

    /** The predefined metadata (with its sectors) that the request's key loaded; only called once it is. */
    public ScreenerCategories requirePredefinedScreenerDataByMetadataRequest(String requestKey) {
        return requirePredefinedScreenerData(requestKey);
    }

    /** The custom screeners' metadata that the request's key loaded; only called once it is. */
    public CustomScreenerMetadata requireCustomSelvetroMetadataByMetadataRequest(String requestKey) {
        return require(requestKey, CustomScreenerMetadata.class);
    }

    private <T> T require(String requestKey, Class<T> type) {
        Object loaded = m_loaded.get(requestKey);
        if (!type.isInstance(loaded)) {
            throw new IllegalStateException(requestKey + " is not loaded");
        }
        return type.cast(loaded);
    }

    /** A null request key asks the server each time and keeps no answer. */
    private <T> void request(String requestKey, JSONObject params, String action, Parser<T> parser, ResultCallback<T> callback) {
        Object loaded = requestKey != null ? m_loaded.get(requestKey) : null;
        if (loaded != null) {
            callback.done((T) loaded);
            return;
        }
        BaseCommand command = new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                if (json == null) {
                    onMessage(action + " answer without data");
                    return;
                }
                T result;
                try {
                    result = parser.parse(json);
                } catch (JSONException e) {
                    onMessage(action + " answer unreadable: " + e.getMessage());
                    return;
                }
                if (requestKey != null) {
                    m_loaded.put(requestKey, result);
                }
                callback.done(result);
            }

            @Override
            public void onMessage(String message) {
                Logger.warning("Screener " + action + " failed: " + message);
                callback.fail(message);
            }
        };
        FixMessage message = new FixMessage(MESSAGE_TYPE);
        message.addNewId();
        try {
            message.addField(FieldDefs.JSON_PAYLOAD.create(params.put("action", action).toString()));
        } catch (JSONException e) {
            callback.fail(e.getMessage());
            return;
        }
        if (ControlRegistry.getInstance().sendMessage(message, command) == null) {
            callback.fail("not connected");
        }
    }
}
