/*
 * Web-app payload that adds a "WL" object to the outgoing JSON. It carries the library tab and,
 * unless the mode is DUAL, the mode's communication name under "SC".
 */
package atws.activity.ccpcloud;

import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;

import org.json.JSONException;
import org.json.JSONObject;

import melneno.WebAppPayload;

/**
 * Bridge class which provide communication to the web app.
 */
public class WatchlistWebAppPayload extends WebAppPayload {

    public final WatchlistToCcpStorageMgr.LibraryTab tab;
    public final WatchlistLibraryWebAppSubscription.WebAppMode mode;

    public WatchlistWebAppPayload(WatchlistToCcpStorageMgr.LibraryTab tab, WatchlistLibraryWebAppSubscription.WebAppMode mode) {
        super("1", null);
        this.tab = tab;
        this.mode = mode;
    }

    @Override public void appendTo(JSONObject target) throws JSONException {
        JSONObject root = new JSONObject();
        target.put("WL", root);
        // Any tab other than SYSTEM, including null, is sent as USER.
        root.put("TAB", tab == WatchlistToCcpStorageMgr.LibraryTab.SYSTEM ? "SYSTEM" : "USER");
        if (mode != WatchlistLibraryWebAppSubscription.WebAppMode.DUAL) {
            root.put("SC", mode.communicationName());
        }
    }
}
