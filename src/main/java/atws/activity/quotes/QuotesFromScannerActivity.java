/*
 * Turns a scanner definition into a launch intent for scanner results. The activity hosts a
 * QuotesFromScannerFragment, which reads those same extras back from its arguments. Going back
 * always reports RESULT_OK to the caller.
 */
package atws.activity.quotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.contract.ConidExchange;

import app.contract.Contract;

import contractdetails.ContractDetailsData;

import java.util.List;

import scannerdata.ScannerDefinition;

import common.StringUtils;

public class QuotesFromScannerActivity extends QuotesSearchActivity {

    public static Intent createIntent(Context context, ScannerDefinition criteria, boolean collapseOnDone) {
        List<ConidExchange> rows = criteria.getRows();
        // Returns null when there is no context or the scanner has no rows, so callers must handle
        // a null intent.
        if (context == null || rows == null || rows.size() <= 0) {
            return null;
        }

        Intent in = new Intent(context, QuotesFromScannerActivity.class);
        // Each scanner row becomes a ContractDetailsData wrapping a Contract, and row order is
        // kept.
        ContractDetailsData[] rowsData = new ContractDetailsData[rows.size()];
        for (int i = 0; i < rowsData.length; i++) {
            rowsData[i] = new ContractDetailsData(new Contract(rows.get(i)));
        }
        in.putExtra("atws.quotes.contracts", rowsData);
        // The page name is put only when non-empty; otherwise the fragment's getString for it
        // returns null.
        if (StringUtils.isNotEmpty(criteria.getPageName())) {
            in.putExtra("atws.quotes.pageName", criteria.getPageName());
        }
        in.putExtra("atws.activity.QuotesFromScannerActivity.scannerId", criteria.getScannerId());
        in.putExtra("atws.activity.QuotesFromScannerActivity.scannerReadOnly", criteria.isReadOnly());
        in.putExtra("atws.activity.transparent", true);
        if (collapseOnDone) {
            in.putExtra("atws.intent.collapse.stack.on.done", true);
        }
        return in;
    }

    @Override
    public BaseRegularQuotesFragment createMainFragment() {
        QuotesFromScannerFragment fr = new QuotesFromScannerFragment();
        fr.setArguments(getIntent().getExtras());
        return fr;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625683;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed closes the screen.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

}
