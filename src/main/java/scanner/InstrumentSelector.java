package scanner;

import android.content.Intent;
import android.view.View;

import atws.activity.scanners.SelectScannerTypeActivity;
import atws.shared.util.RequestCodes;

/**
 * The first step of a new scanner: the instruments that can be scanned (asked of the server); a
 * tap goes on to the scan type (SelectScannerTypeActivity, with INSTRUMENT_CODE), whose result
 * (the whole scanner) the host hands back.
 */
public class InstrumentSelector {
    public void attach(InstrumentSelectionHost host, View view) {
        new ScannerParamsList(view, "instruments", null, android.R.layout.simple_list_item_1, code -> {
            Intent next = new Intent(view.getContext(), SelectScannerTypeActivity.class);
            next.putExtra("INSTRUMENT_CODE", code);
            host.startActivityForResult(next, RequestCodes.SELECT_INSTRUMENT);
        }).request();
    }
}
