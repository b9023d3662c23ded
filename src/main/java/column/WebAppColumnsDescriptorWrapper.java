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

    /** One web column: its id, its name, the legacy column id it stands for and the screener factor it shows (none for most). */
    public static class ColumnDescriptor {
        public final String id;
        public final String name;
        public final String legacyId;
        public final String factorId;
        /** The column's options (JSON "options": their type names), e.g. that sorting by it is slow. */
        public final java.util.List<WebColumnOptionData> options = new java.util.ArrayList<>();

        public java.util.List<WebColumnOptionData> getOptions() {
            return options;
        }

        public ColumnDescriptor(String id, String name, String legacyId, String factorId) {
            this.id = id;
            this.name = name;
            this.legacyId = legacyId;
            this.factorId = factorId;
        }

        public String getId() {
            return id;
        }

        public String id() {
            return id;
        }

        /** The id of the screener factor (a key of the screener metadata's columns); null when the column shows none. */
        public String factorId() {
            return factorId;
        }

        public String getName() {
            return name;
        }

        /** The name a screener criterion shows for the column. */
        public String displayName() {
            return name;
        }

        /** The column's description (JSON "description"); null when the file gives none. */
        public String description() {
            return description;
        }

        /** The id the column's message (its tooltip text) is looked up by: the column's own id. */
        public String messageId() {
            return id;
        }

        public String description;

        /** The market data fields the column shows (JSON "fields"), the first one its main value. */
        public java.util.List<FieldDescriptor> fields() {
            return fields;
        }

        public final java.util.List<FieldDescriptor> fields = new java.util.ArrayList<>();
    }

    /** One market data field of a web column: its field id and how its value shows (plain text, HTML, with an up/down ticker). */
    public static class FieldDescriptor {
        public final int fieldId;
        public final boolean plainText;
        public final boolean html;
        public final boolean ticker;

        public FieldDescriptor(int fieldId, boolean plainText, boolean html, boolean ticker) {
            this.fieldId = fieldId;
            this.plainText = plainText;
            this.html = html;
            this.ticker = ticker;
        }

        public int fieldId() {
            return fieldId;
        }

        public boolean isPlainText() {
            return plainText;
        }

        public boolean isHtml() {
            return html;
        }

        public boolean hasTicker() {
            return ticker;
        }
    }

    public final Map<String, ColumnDescriptor> byId = new LinkedHashMap<>();

    /** Loads the descriptors of the file's text: {"columns": [{"id", "name", "legacyId", "factorId", "description", "fields": [{"id", "plainText", "html", "ticker"}]}]}. */
    public static void initialize(String json) {
        try {
            WebAppColumnsDescriptorWrapper wrapper = new WebAppColumnsDescriptorWrapper();
            JSONArray columns = new JSONObject(json).optJSONArray("columns");
            for (int i = 0; columns != null && i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                ColumnDescriptor descriptor = new ColumnDescriptor(column.getString("id"), column.optString("name", null), column.optString("legacyId", null), column.optString("factorId", null));
                descriptor.description = column.optString("description", null);
                JSONArray options = column.optJSONArray("options");
                for (int j = 0; options != null && j < options.length(); j++) {
                    WebColumnOptionData option = WebColumnOptionData.of(options.optString(j));
                    if (option != null) {
                        descriptor.options.add(option);
                    }
                }
                JSONArray fields = column.optJSONArray("fields");
                for (int j = 0; fields != null && j < fields.length(); j++) {
                    JSONObject field = fields.getJSONObject(j);
                    descriptor.fields.add(new FieldDescriptor(field.getInt("id"), field.optBoolean("plainText"), field.optBoolean("html"), field.optBoolean("ticker")));
                }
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

    /**
     * Whether a contract of the security type (app.contract.SecurityType, or its code) gets web columns: once the
     * descriptors came, for every known type ("UNK" is the unknown type's code).
     */
    public static boolean isSupported(Object secType) {
        WebAppColumnsDescriptorWrapper wrapper = instance;
        return wrapper != null && !wrapper.byId.isEmpty() && secType != null && !"UNK".equals(secType.toString());
    }

    public static ColumnDescriptor descriptor(String id) {
        WebAppColumnsDescriptorWrapper wrapper = instance;
        return wrapper != null && id != null ? wrapper.byId.get(id) : null;
    }

    /** The descriptor of a numeric column id (the screener's hmds and field ids are the descriptor ids' numbers). */
    public static ColumnDescriptor findById(int id) {
        return descriptor(Integer.toString(id));
    }

    /** The descriptor of the column of this name (e.g. "INSTRUMENT"); null when the descriptors have none. */
    public static ColumnDescriptor findByName(String name) {
        WebAppColumnsDescriptorWrapper wrapper = instance;
        if (wrapper != null && name != null) {
            for (ColumnDescriptor descriptor : wrapper.byId.values()) {
                if (name.equals(descriptor.name)) {
                    return descriptor;
                }
            }
        }
        return null;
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
