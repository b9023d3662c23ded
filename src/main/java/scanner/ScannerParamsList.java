package scanner;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list (the view's android.R.id.list) of one kind of what can be scanned ("instruments",
 * "scanTypes" or "locations" of the server's scanner params), each entry shown by its name; a tap
 * hands on its code. Locations can be kept to one instrument's. A failed request shows its error.
 */
final class ScannerParamsList implements ScannerParamsCallback {
    interface Picker {
        void onPicked(String code);
    }

    private final ListView m_list;
    private final String m_kind;
    private final String m_instrument;
    private final List<String> m_codes = new ArrayList<>();
    private final ArrayAdapter<String> m_adapter;
    private String m_checked;

    ScannerParamsList(View view, String kind, String instrument, int rowLayout, Picker picker) {
        m_list = view.findViewById(android.R.id.list);
        m_kind = kind;
        m_instrument = instrument;
        m_adapter = new ArrayAdapter<>(view.getContext(), rowLayout);
        m_list.setAdapter(m_adapter);
        m_list.setOnItemClickListener((parent, row, position, id) -> {
            m_checked = m_codes.get(position);
            picker.onPicked(m_checked);
        });
    }

    /** The entry shown checked (in a single-choice list) once the entries are there. */
    void setChecked(String code) {
        m_checked = code;
        int position = m_codes.indexOf(code);
        if (position >= 0) {
            m_list.setItemChecked(position, true);
        }
    }

    ListView listView() {
        return m_list;
    }

    void request() {
        ControlRegistry.getInstance().requestScannerParams(false, this);
    }

    @Override
    public void onParams(JSONObject params) {
        JSONArray entries = params.optJSONArray(m_kind);
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null && (m_instrument == null || !entry.has("instrument") || m_instrument.equals(entry.optString("instrument")))) {
                codes.add(entry.optString("code"));
                names.add(entry.optString("name", entry.optString("code")));
            }
        }
        m_list.post(() -> {
            m_codes.clear();
            m_codes.addAll(codes);
            m_adapter.clear();
            m_adapter.addAll(names);
            setChecked(m_checked);
        });
    }

    @Override
    public void onFail(String error) {
        m_list.post(() -> Toast.makeText(m_list.getContext(), error, Toast.LENGTH_LONG).show());
    }
}
