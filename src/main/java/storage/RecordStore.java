package storage;

import android.content.Context;
import android.content.SharedPreferences;

import atws.shared.db.StoredRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The records a screen keeps between runs (the trade launchpad's records), by code, in the app's
 * preferences: one comma-separated list, most recent first.
 */
public class RecordStore {
    public static final String PREFERENCES = "record_store";
    public static final String KEY_CODES = "codes";

    private final SharedPreferences m_preferences;

    public RecordStore(Context context) {
        m_preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The kept records in order. */
    public List<StoredRecord> loadAll() {
        List<StoredRecord> out = new ArrayList<>();
        String codes = m_preferences.getString(KEY_CODES, "");
        for (String code : codes.split(",")) {
            if (!code.trim().isEmpty()) {
                out.add(new StoredRecord(code.trim()));
            }
        }
        return out;
    }

    /** Nothing is pending: the preferences are written as they change. */
    public void flush() {
    }

    /** Preferences hold no open handle: the store stays usable for the next load. */
    public void close() {
    }
}
