package model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The rows an account page shows: each value of its page of account data, in the server's order, under
 * the label the server gives it (its name when it gives none).
 */
public class PageDataSource {
    private final List<String> m_names = new ArrayList<>();
    private final List<String> m_values = new ArrayList<>();

    /** The values of an answer ({name: value ...}) and their labels ({name: label ...}); none for null. */
    public void setValues(JSONObject values, JSONObject labels) {
        clear();
        if (values == null) {
            return;
        }
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String name = keys.next();
            m_names.add(labels != null ? labels.optString(name, name) : name);
            m_values.add(values.optString(name, ""));
        }
    }

    public void clear() {
        m_names.clear();
        m_values.clear();
    }

    public int size() {
        return m_names.size();
    }

    public String getName(int index) {
        return m_names.get(index);
    }

    public String getValue(int index) {
        return m_values.get(index);
    }
}
