/*
 * Hosts a FilterResultFragment as its main content under the filter_result_header layout, and acts
 * as a non-root screen that offers back navigation.
 */
package atws.activity.selectcontract;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.FragmentHostActivity;
import atws.app.R;

public class FilterResultActivity extends FragmentHostActivity {
    @Override
    public ActivityCallbacks createMainFragment() {
        return new FilterResultFragment();
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.filter_result_header;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // The toolbar's navigation view gets its listener only after super.onCreateContent has
        // run, and a tap goes through onBackPressed, so it takes the same path as the back button.
        getPrimaryToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterResultActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public boolean isRootActivity() {
        return false;
    }

    @Override
    public boolean hasBackNavigation() {
        return true;
    }
}
