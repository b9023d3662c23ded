package atws.activity.contractdetails4;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.app.TwsApp;
import atws.shared.persistent.UserPersistentStorage;

import control.Record;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * The user's choice of the sections of a section group (keyed by the group's server code): which of
 * the app's own sections and which of the web sections (widgets) are shown, in which order. Each list
 * is kept as "key:1,key:0" (1 shown, 0 hidden) in the user's storage; saving it can tell the open
 * screens ("SECTIONS_EDITOR_CLOSED").
 */
public final class SectionStore {
    public static final String SECTIONS_EDITOR_CLOSED = "SECTIONS_EDITOR_CLOSED";

    private SectionStore() {
    }

    /** The kept app sections of a group. */
    public static List<Pair<String, Boolean>> serverSectionPairs(String group) {
        UserPersistentStorage storage = UserPersistentStorage.instance;
        return parse(storage != null ? storage.getSiblingsSections(group) : null);
    }

    /** The kept web sections of a group. */
    public static List<Pair<String, Boolean>> webSectionPairs(String group) {
        UserPersistentStorage storage = UserPersistentStorage.instance;
        return parse(storage != null ? storage.getWeb2Sections(group) : null);
    }

    /** Keeps the web sections and the app sections of a group; notify tells the open screens. */
    public static void saveSections(String group, List<Pair<String, Boolean>> webSections, List<Pair<String, Boolean>> appSections, boolean notify) {
        UserPersistentStorage storage = UserPersistentStorage.instance;
        if (storage == null) {
            return;
        }
        if (webSections != null) {
            storage.setWeb2Sections(group, format(webSections));
        }
        if (appSections != null) {
            storage.setSiblingsSections(group, format(appSections));
        }
        if (notify) {
            LocalBroadcastManager.getInstance(TwsApp.instance()).sendBroadcast(new Intent(SECTIONS_EDITOR_CLOSED));
        }
    }

    /** The widgets of a web section (its web sections) as kept. */
    public static List<Pair<String, Boolean>> loadWidgetStates(String serverCodeName) {
        return webSectionPairs(serverCodeName);
    }

    public static void saveWidgetStates(String serverCodeName, List<Pair<String, Boolean>> states, boolean notify) {
        saveSections(serverCodeName, states, null, notify);
    }

    /** The shown widgets of a web section for its URL ("a,c"), or null when the user kept no choice. */
    public static String widgetsParam(Record record, String serverCodeName) {
        List<Pair<String, Boolean>> states = loadWidgetStates(serverCodeName);
        if (states.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Pair<String, Boolean> p : states) {
            if (Boolean.TRUE.equals(p.getSecond())) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(p.getFirst());
            }
        }
        return sb.toString();
    }

    /** "a:1,b:0" as pairs; items that aren't "key:1" or "key:0" are left out. */
    public static List<Pair<String, Boolean>> parse(String text) {
        List<Pair<String, Boolean>> out = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String item : text.split(",")) {
            String[] parts = item.split(":", -1);
            if (parts.length == 2 && ("1".equals(parts[1]) || "0".equals(parts[1]))) {
                out.add(new Pair<>(parts[0], "1".equals(parts[1])));
            }
        }
        return out;
    }

    public static String format(List<Pair<String, Boolean>> pairs) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, Boolean> p : pairs) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p.getFirst()).append(':').append(Boolean.TRUE.equals(p.getSecond()) ? '1' : '0');
        }
        return sb.toString();
    }
}
