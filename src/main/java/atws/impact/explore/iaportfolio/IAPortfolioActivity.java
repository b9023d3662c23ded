/*
 * Hosts the IA portfolio fragment in a web-app toolbar activity with a primary header, a light
 * status bar and back navigation. The launch intent's extras become the fragment's arguments.
 * After the base content is built, the toolbar's back button, if there is one, closes the
 * activity.
 */
package atws.impact.explore.iaportfolio;

import atws.app.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;

public final class IAPortfolioActivity extends RestWebAppToolbarActivity {

    public boolean hasBackNavigation() {
        return true;
    }

    @Override
    public IAPortfolioFragment createMainFragment() {
        IAPortfolioFragment fragment = new IAPortfolioFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.base_activity_header_primary;
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        View toolbar = getPrimaryToolbar();
        // Either the toolbar or its back button view may be missing; the chain then yields null
        // and no listener is set.
        ImageView backBtn = toolbar != null ? (ImageView) toolbar.findViewById(R.id.BACK_BUTTON) : null;
        if (backBtn != null) {
            backBtn.setOnClickListener(this::onBackClicked);
        }
    }

    private void onBackClicked(View v) {
        IAPortfolioActivity.this.finish();
    }

    @Override
    public Boolean getLightStatusBarOverride() {
        return true;
    }
}
