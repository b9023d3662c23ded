/*
 * Hosts a RatingFragment under the custom rating_toolbar header; tapping the toolbar's navigation
 * view behaves like the back button.
 */
package atws.activity.rating;

import atws.app.R;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.activity.base.ActivityCallbacks;

public class RatingActivity extends FragmentHostActivity {
    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // Called first, and the primary toolbar is read only afterwards.
        super.onCreateContent(savedInstanceState);
        getPrimaryToolbar().getNavigationView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RatingActivity.this.onBackPressed();
                    }
                }
        );
    }

    @Override
    public boolean usesCustomToolbar() {
        return true;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.rating_toolbar;
    }

    @Override
    public ActivityCallbacks createMainFragment() {
        return new RatingFragment();
    }
}
