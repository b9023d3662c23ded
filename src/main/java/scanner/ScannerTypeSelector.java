package scanner;

import android.content.Intent;
import android.view.View;

import atws.activity.scanners.EditFiltersActivity;
import atws.shared.util.RequestCodes;

/**
 * The second step of a new scanner: the scan types (asked of the server); a tap goes on to the
 * scanner's name and location (EditFiltersActivity, with the instrument and SCANNER_TYPE_CODE),
 * whose result the host hands back.
 */
public class ScannerTypeSelector {
    public void attach(ScannerTypeHost host, View view) {
        new ScannerParamsList(view, "scanTypes", null, android.R.layout.simple_list_item_1, code -> {
            Intent next = new Intent(view.getContext(), EditFiltersActivity.class);
            next.putExtras(host.getIntent());
            next.putExtra("SCANNER_TYPE_CODE", code);
            host.startActivityForResult(next, RequestCodes.SELECT_SCANNER_TYPE);
        }).request();
    }
}
