package atws.activity.ccpcloud;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.contract.ConidExchange;
import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import melneno.WebAppPayload;
import melneno.WebDrivenCommand;
import scannerdata.ScannerDefinition;
import scanners.ScannerParams;

/**
 * The watchlist (and scanner) library web app: the page lists the user's and the system's
 * watchlists in tabs, and posts actions that the screen carries out: tabs to show ("tabs"), a
 * title ("title"), the navigation icon ("nav_icon"), a confirmation to ask ("confirm"), a save
 * ("save"), results of a scanner to open as quotes ("scanner"). The app sends it the tab the user
 * picked, new scanner parameters, a refresh and the answers to its requests.
 */
public class WatchlistLibraryWebAppSubscription extends WebDrivenSubscription {

    /** Where the library was opened from: the watchlist screen, or its configuration menu. */
    public enum ScreenOpenMode {
        FROM_MONITOR("monitor"),
        FROM_CONFIGURATION("configuration");

        private final String m_codeName;

        ScreenOpenMode(String codeName) {
            m_codeName = codeName;
        }

        public String codeName() {
            return m_codeName;
        }

        /** The mode of this code name; null for none or an unknown one. */
        public static ScreenOpenMode byCodeName(String codeName) {
            for (ScreenOpenMode mode : values()) {
                if (mode.m_codeName.equals(codeName)) {
                    return mode;
                }
            }
            return null;
        }
    }

    /** What the library shows: watchlists, scanners, or both (DUAL, which sends no mode). */
    public enum WebAppMode {
        DUAL(null),
        WATCHLISTS("WL"),
        SCANNERS("SC");

        private final String m_communicationName;

        WebAppMode(String communicationName) {
            m_communicationName = communicationName;
        }

        public String communicationName() {
            return m_communicationName;
        }
    }

    /** A tab the page asks for: its id, its title, and whether it is the selected one. */
    public static class TabRecord {
        private final String m_id;
        private final String m_name;
        private final boolean m_selected;

        public TabRecord(String id, String name, boolean selected) {
            m_id = id;
            m_name = name;
            m_selected = selected;
        }

        public String getId() {
            return m_id;
        }

        public String getName() {
            return m_name;
        }

        public boolean isSelected() {
            return m_selected;
        }
    }

    public WatchlistToCcpStorageMgr.LibraryTab libraryTab;
    /** The page reloads its lists the next time it shows. */
    public boolean needsReload;
    private ScreenOpenMode m_screenOpenMode = ScreenOpenMode.FROM_MONITOR;
    private JSONObject m_nativeHeaderParams;

    public WatchlistLibraryWebAppSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.WATCHLIST_LIBRARY;
    }

    public String getLogName() {
        return "WatchlistLibraryWebAppSubscription";
    }

    public void setLibraryTab(WatchlistToCcpStorageMgr.LibraryTab tab) {
        libraryTab = tab;
    }

    public void setScreenOpenMode(ScreenOpenMode mode) {
        m_screenOpenMode = mode;
    }

    public static ScreenOpenMode getScreenOpenMode(WatchlistLibraryWebAppSubscription subscription) {
        return subscription.m_screenOpenMode;
    }

    /** The start data of the page: the tab to open and what it lists. */
    public WebAppPayload createWebAppBridge() {
        return new WatchlistWebAppPayload(libraryTab, WebAppMode.DUAL);
    }

    /** The header parameters the page gave for the native toolbar; null for none. */
    public JSONObject getNativeHeaderParams() {
        return m_nativeHeaderParams;
    }

    // ---- what the page asks

    @Override
    public String handleAction(JSONObject message, String action) throws JSONException {
        JSONObject data = message.optJSONObject("data");
        if (data == null) {
            data = message;
        }
        switch (action != null ? action : "") {
            case "tabs":
                List<TabRecord> tabs = readTabs(data.optJSONArray("tabs"));
                WatchlistLibraryWebAppFragment tabsHost = libraryFragment();
                if (tabsHost != null) {
                    if (data.optBoolean("header")) {
                        tabsHost.showTabsAsync(tabs);
                    } else {
                        tabsHost.setTabsAsync(tabs);
                    }
                }
                return null;
            case "hide_tabs":
                if (libraryFragment() != null) {
                    libraryFragment().hideTabsAsync();
                }
                return null;
            case "title":
                if (libraryFragment() != null) {
                    String title = data.optString("title", null);
                    if (title != null) {
                        libraryFragment().updateTitleAsync(title);
                    } else {
                        libraryFragment().showTitleAsync();
                    }
                }
                return null;
            case "nav_icon":
                if (libraryFragment() != null) {
                    libraryFragment().setNavIconAsync(data.optBoolean("menu", true));
                }
                return null;
            case "header":
                m_nativeHeaderParams = data.optJSONObject("params");
                return null;
            case "confirm":
                showConfirmation(data);
                return null;
            case "save":
                onSaveRequest(data.optString("requestID"), data.optString("id"), data.optBoolean("read_only"), data.optString("requestID"));
                return null;
            case "scanner":
                scheduleLaunch(createLaunchTask(readScanner(data)));
                return null;
            default:
                return super.handleAction(message, action);
        }
    }

    public static List<TabRecord> readTabs(JSONArray array) {
        List<TabRecord> tabs = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject tab = array.optJSONObject(i);
                if (tab != null) {
                    tabs.add(new TabRecord(tab.optString("id"), tab.optString("name"), tab.optBoolean("selected")));
                }
            }
        }
        return tabs;
    }

    public static ScannerDefinition readScanner(JSONObject data) {
        List<ConidExchange> rows = new ArrayList<>();
        JSONArray array = data.optJSONArray("rows");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                rows.add(new ConidExchange(array.optString(i)));
            }
        }
        return new ScannerDefinition(data.optString("id"), data.optString("name"), data.optString("pageName", null),
                data.optBoolean("readOnly"), rows);
    }

    /** Asks the user to confirm what the page asks (the fragment's dialog 142). */
    public void showConfirmation(final JSONObject data) {
        runOnUi(() -> {
            WatchlistLibraryWebAppFragment fragment = libraryFragment();
            Activity activity = fragment != null ? fragment.getActivity() : null;
            if (activity != null) {
                android.os.Bundle args = new android.os.Bundle();
                args.putString("confirm_text", data.optString("text"));
                args.putString("id", data.optString("id"));
                args.putString("name", data.optString("name"));
                args.putBoolean("read_only", data.optBoolean("read_only"));
                args.putString("requestID", data.optString("requestID"));
                activity.showDialog(142, args);
            }
        });
    }

    public ActionHelper.ActivityState createLaunchTask(ScannerDefinition params) {
        return new WatchlistQuotesLaunchTask(this, params);
    }

    private void scheduleLaunch(ActionHelper.ActivityState task) {
        task.schedule();
    }

    // ---- what the app tells the page

    /** The user picked a tab of the native toolbar. */
    public void selectLibraryTab(String tag) {
        if ("SYSTEM".equals(tag) || "USER".equals(tag)) {
            libraryTab = WatchlistToCcpStorageMgr.LibraryTab.valueOf(tag);
        }
        sendToPage("select_tab", "tab", tag);
    }

    /** New parameters of the scanner the user edited. */
    public void applyScannerParams(ScannerParams params) {
        if (params == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("name", params.getName());
            data.put("instrument", params.getInstrument());
            data.put("scanType", params.getScanType());
            data.put("location", params.getLocation());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendToPage("scanner_params", data);
    }

    public void requestRefresh() {
        needsReload = true;
        sendToPage("refresh", null);
    }

    public void clearSelection() {
        sendToPage("clear_selection", null);
    }

    public void sendCancelResponse(String requestID) {
        sendResponse(requestID, "cancel", null);
    }

    public void acceptConfirmation(String accountId, String accountName, Boolean isReadOnly, String requestID) {
        onSaveRequest(requestID, accountId, isReadOnly != null && isReadOnly, requestID);
    }

    public void onSaveRequest(String requestID, String accountId, boolean isReadOnly, String requestId) {
        saveRequest(requestID, isReadOnly, requestId);
    }

    /** Tells the page that its save may go on (read-only or not). */
    public void saveRequest(String requestID, boolean isReadOnly, String requestId) {
        JSONObject data = new JSONObject();
        try {
            data.put("read_only", isReadOnly);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendResponse(requestID != null ? requestID : requestId, "ok", data);
    }

    /** The toolbar's navigation icon: false lets the fragment go on with its own handling. */
    public boolean handleNavMenuClick() {
        return sendToPage("back", null);
    }

    /** Tells the page whether the screen it opened came back done. */
    public void notifyNavigation(boolean done) {
        sendToPage("navigation", "done", done);
    }

    /** Sends the page one of its actions with this data. */
    public boolean sendToWebApp(JSONObject data, String action) throws JSONException {
        return sendToPage(action, data);
    }

    /** The screen (fragment) the subscription serves now; null while none is attached. */
    public ActivityCallbacks getCallbacks() {
        return getFragment();
    }

    public void onReset() {
        clearState(false);
    }

    public void onFinishGuarded(BaseActivity activity) {
        activity.finish();
    }

    private WatchlistLibraryWebAppFragment libraryFragment() {
        WebDrivenFragmentHost consumer = getConsumer();
        return consumer instanceof WatchlistLibraryWebAppFragment ? (WatchlistLibraryWebAppFragment) consumer : null;
    }

    private boolean sendToPage(String action, String key, Object value) {
        JSONObject data = new JSONObject();
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return sendToPage(action, data);
    }

    private boolean sendToPage(String action, JSONObject data) {
        JSONObject message = createActionMessage(action);
        try {
            if (data != null) {
                message.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return sendJsonToWebApp(message);
    }

    private void sendResponse(String requestID, String result, JSONObject data) {
        JSONObject response = new JSONObject();
        try {
            response.put("requestID", requestID);
            response.put("result", result);
            if (data != null) {
                response.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sendToPage("response", response);
    }
}
