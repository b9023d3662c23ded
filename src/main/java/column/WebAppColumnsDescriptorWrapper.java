package column;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import utils.Logger;

/**
 * The descriptors of the web columns (the columns.json descriptor file): for each column its id,
 * its name and the id of the legacy table column it replaces. None until the file is loaded.
 */
public class WebAppColumnsDescriptorWrapper {
    public static volatile WebAppColumnsDescriptorWrapper instance;

    /** One web column: its id, its name and the legacy column id it stands for. */
    public static class ColumnDescriptor {
        public final String id;
        public final String name;
        public final String legacyId;

        public ColumnDescriptor(String id, String name, String legacyId) {
            this.id = id;
            this.name = name;
            this.legacyId = legacyId;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public final Map<String, ColumnDescriptor> byId = new LinkedHashMap<>();

    /** Loads the descriptors of the file's text: {"columns": [{"id", "name", "legacyId"}]}. */
    public static void initialize(String json) {
        try {
            WebAppColumnsDescriptorWrapper wrapper = new WebAppColumnsDescriptorWrapper();
            JSONArray columns = new JSONObject(json).optJSONArray("columns");
            for (int i = 0; columns != null && i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                ColumnDescriptor descriptor = new ColumnDescriptor(column.getString("id"), column.optString("name", null), column.optString("legacyId", null));
                wrapper.byId.put(descriptor.id, descriptor);
            }
            instance = wrapper;
        } catch (JSONException e) {
            Logger.warn("WebAppColumnsDescriptorWrapper.initialize: unreadable descriptors: " + e.getMessage());
        }
    }

    public static WebAppColumnsDescriptorWrapper getInstance() {
        return instance;
    }

    public static boolean isValidId(String id) {
        WebAppColumnsDescriptorWrapper wrapper = instance;
        return wrapper != null && id != null && wrapper.byId.containsKey(id);
    }

    public static ColumnDescriptor descriptor(String id) {
        WebAppColumnsDescriptorWrapper wrapper = instance;
        return wrapper != null && id != null ? wrapper.byId.get(id) : null;
    }

    /** The descriptor id of a web column id, when the descriptors know it. */
    public String resolveId(String webId) {
        return byId.containsKey(webId) ? webId : null;
    }

    /** The id of the web column that replaces the legacy column of this id. */
    public String resolveColumnId(String legacyId) {
        for (ColumnDescriptor descriptor : byId.values()) {
            if (legacyId != null && legacyId.equals(descriptor.legacyId)) {
                return descriptor.id;
            }
        }
        return null;
    }
}
