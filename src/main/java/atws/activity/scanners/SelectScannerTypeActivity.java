/*
 * Shows a ScannerTypeSelector over the whole window and relays its pick. When a
 * SELECT_SCANNER_TYPE request returns RESULT_OK, the returned intent becomes this activity's
 * result and the activity finishes. The toolbar navigation button acts as back.
 */
package atws.activity.scanners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.shared.util.RequestCodes;

import scanner.ScannerTypeHost;
import scanner.ScannerTypeSelector;

public class SelectScannerTypeActivity extends BaseActivity implements ScannerTypeHost {

    /**
     * Kept in a field, unlike the local selector in SelectInstrumentActivity.
     */
    public ScannerTypeSelector selector;

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        final int root = 2131625372;
        setContentView(root);

        getPrimaryToolbar().getNavigationView().setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selector = new ScannerTypeSelector();
        selector.attach(this, getWindow().getDecorView());
    }

    public boolean hasCustomToolbar() {
        return true;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625645;
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.SELECT_SCANNER_TYPE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            // Unlike other results, this one never reaches the base class's handler.
            return;
        }

        super.onActivityResultHook(requestCode, resultCode, data);
    }
}
