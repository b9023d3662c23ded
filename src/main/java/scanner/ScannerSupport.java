package scanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import atws.app.R;

import common.StringUtils;

/**
 * The scanner editor (EditFiltersActivity is its host): the scanner's name and its location, one of
 * the instrument's locations that can be scanned (asked of the server). Save hands back the whole
 * scanner (INSTRUMENT_CODE, SCANNER_TYPE_CODE and the ScannerCriteria: name, location and the
 * filters it came with); back or cancel ends the editor without a result. An empty name is the scan
 * type's code.
 */
public class ScannerSupport {
    public static final String NAME_KEY = "scanner.ScannerSupport.name";
    public static final String LOCATION_KEY = "scanner.ScannerSupport.location";

    private FilterEditorHost m_host;
    private EditText m_name;
    private ScannerParamsList m_locations;
    private String m_location;
    private Bundle m_filters = new Bundle();

    /**
     * A cloud scanner page can be edited when it holds its definition (the JSON object that the
     * scanner screen opens as its BLOB); a page without one, or with text that is no JSON object,
     * has nothing to edit.
     */
    public static boolean isEditable(String definition) {
        if (StringUtils.isEmpty(definition)) {
            return false;
        }
        try {
            new org.json.JSONObject(definition);
            return true;
        } catch (org.json.JSONException e) {
            return false;
        }
    }

    public void bind(FilterEditorHost host, View view) {
        m_host = host;
        host.setTitleResource(R.string.EDIT_SCANNER);
        Intent intent = host.getIntent();
        ScannerCriteria criteria = intent.getParcelableExtra(ScannerCriteria.PARCEL_KEY);
        if (criteria != null) {
            m_location = criteria.getLocation();
            m_filters = criteria.getFilters();
        }
        m_name = view.findViewById(R.id.scanner_name);
        String name = criteria != null ? criteria.getScannerName() : intent.getStringExtra("SCANNER_NAME");
        m_name.setText(name != null ? name : intent.getStringExtra("SCANNER_TYPE_CODE"));
        m_locations = new ScannerParamsList(view, "locations", intent.getStringExtra("INSTRUMENT_CODE"),
                android.R.layout.simple_list_item_single_choice, code -> m_location = code);
        m_locations.listView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_locations.setChecked(m_location);
        m_locations.request();
    }

    /** Back ends the editor without a result. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return false;
    }

    public void saveAndExit() {
        Intent intent = m_host.getIntent();
        String name = m_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            name = intent.getStringExtra("SCANNER_TYPE_CODE");
        }
        Intent result = new Intent();
        result.putExtra("INSTRUMENT_CODE", intent.getStringExtra("INSTRUMENT_CODE"));
        result.putExtra("SCANNER_TYPE_CODE", intent.getStringExtra("SCANNER_TYPE_CODE"));
        result.putExtra(ScannerCriteria.PARCEL_KEY, new ScannerCriteria(name, m_location, m_filters));
        m_host.setResult(Activity.RESULT_OK, result);
        m_host.finish();
    }

    public void cancel() {
        m_host.setResult(Activity.RESULT_CANCELED, null);
        m_host.finish();
    }

    public void saveState(Bundle bundle) {
        bundle.putString(NAME_KEY, m_name.getText().toString());
        bundle.putString(LOCATION_KEY, m_location);
    }

    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            m_name.setText(bundle.getString(NAME_KEY));
            m_location = bundle.getString(LOCATION_KEY);
            m_locations.setChecked(m_location);
        }
    }

    /** The editor has no dialogs of its own: null for every id. */
    public Dialog createDialog(int dialogId) {
        return null;
    }

    /**
     * What a scanner editor hands back in its result intent (under PARCEL_KEY): the scanner's name,
     * its location and its filters, each filter's name a key of the bundle with its value.
     */
    public static class ScannerCriteria implements Parcelable {
        public static final String PARCEL_KEY = "scanner.ScannerSupport.ScannerCriteria";

        private final String m_scannerName;
        private final String m_location;
        private final Bundle m_filters;

        public ScannerCriteria(String scannerName, String location, Bundle filters) {
            m_scannerName = scannerName;
            m_location = location;
            m_filters = filters != null ? filters : new Bundle();
        }

        public String getScannerName() {
            return m_scannerName;
        }

        public String getLocation() {
            return m_location;
        }

        public Bundle getFilters() {
            return m_filters;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(m_scannerName);
            dest.writeString(m_location);
            dest.writeBundle(m_filters);
        }

        public static final Creator<ScannerCriteria> CREATOR = new Creator<ScannerCriteria>() {
            @Override
            public ScannerCriteria createFromParcel(Parcel in) {
                return new ScannerCriteria(in.readString(), in.readString(), in.readBundle(ScannerCriteria.class.getClassLoader()));
            }

            @Override
            public ScannerCriteria[] newArray(int size) {
                return new ScannerCriteria[size];
            }
        };
    }
}
