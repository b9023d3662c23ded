/*
 * Shows an InstrumentSelector over the whole window and returns its choice. When a
 * SELECT_INSTRUMENT request comes back with RESULT_OK, the returned intent becomes this activity's
 * result unchanged and the activity finishes. The toolbar navigation button acts as back, and
 * isFeatureEnabled reports FeatureFlags.isActive().
 */
package atws.activity.scanners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.util.RequestCodes;

import control.FeatureFlags;

import scanner.InstrumentSelectionHost;
import scanner.InstrumentSelector;

public class SelectInstrumentActivity extends BaseActivity implements InstrumentSelectionHost, ConfigMenuListener {

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(2131625372);
        getPrimaryToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final InstrumentSelector selector = new InstrumentSelector();
        selector.attach(this, getWindow().getDecorView());
    }

    @Override
    public boolean isFeatureEnabled() {
        return FeatureFlags.isActive();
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
        if (requestCode == RequestCodes.SELECT_INSTRUMENT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        // Runs for every result, including the one that has just finished this activity.
        super.onActivityResultHook(requestCode, resultCode, data);
    }
}
