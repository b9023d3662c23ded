package ccpcloud;

import org.json.JSONObject;

import fields.FieldDefs;
import fix.message.FixMessage;

/**
 * A request to the watchlist storage of the cloud (message type "WS"): the action and what it
 * acts on, as a JSON payload ({"action": code, "items": [pages], "ids": [page ids], "name": ...})
 * under a request id. The server answers under the id with {"items": [pages]} or an error.
 */
public class WatchlistStorageMessage extends FixMessage {
    public static final String TYPE = "WS";

    public final WatchlistStorageAction action;

    public WatchlistStorageMessage(WatchlistStorageAction action, JSONObject payload) {
        super(TYPE);
        this.action = action;
        addNewId();
        try {
            payload.put("action", action.code);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        addField(FieldDefs.JSON_PAYLOAD.create(payload.toString()));
    }

    public WatchlistStorageAction getAction() {
        return action;
    }

    public enum WatchlistStorageAction {
        /** The list of the user's watchlists, asked for once after login. */
        LIST_ON_START("L", true, true),
        /** The list of the user's watchlists. */
        LIST("L", false, true),
        /** Stores watchlists (new ones get their cloud id). */
        SAVE("S", false, true),
        /** Removes watchlists. */
        REMOVE("R", false, false),
        /** The rows of one watchlist, and its changes while subscribed. */
        GET_AND_SUBSCRIBE("G", false, false),
        /** Creates an empty watchlist under a name. */
        CREATE("C", false, true),
        /** Ends a GET_AND_SUBSCRIBE subscription. */
        UNSUBSCRIBE("U", false, false);

        public final String code;
        public final boolean initialList;
        public final boolean saveHash;

        WatchlistStorageAction(String code, boolean initialList, boolean saveHash) {
            this.code = code;
            this.initialList = initialList;
            this.saveHash = saveHash;
        }

        /** The list asked for at the start of the session. */
        public boolean initialListAction() {
            return initialList;
        }

        /** The answer carries the list whose hash the client keeps to tell later changes. */
        public boolean saveHashValue() {
            return saveHash;
        }
    }

    /** The kinds of rows of a stored watchlist; hidden rows are kept but not shown. */
    public enum WatchlistRowType {
        CONTRACT("C", false),
        HEADER("H", false),
        HIDDEN("X", true);

        public final String code;
        public final boolean hidden;

        WatchlistRowType(String code, boolean hidden) {
            this.code = code;
            this.hidden = hidden;
        }

        public boolean isHidden() {
            return hidden;
        }

        public static WatchlistRowType fromCode(String code) {
            for (WatchlistRowType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return CONTRACT;
        }
    }
}
