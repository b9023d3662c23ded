/*
 * Activity for the scanner web app. It is drawn as transparent and creates a
 * ScannersLibraryWebAppFragment from its launch extras. Its search button starts scanner search
 * under SCANNER_NAV; the fragment turns a cancelled result into the nav-pending flag.
 */
package atws.activity.ccpcloud;

import android.view.View;

import atws.shared.util.IntentUtils;
import atws.shared.util.RequestCodes;

/**
 * Scanners web driven application launcher
 */
public class ScannersWebAppActivity extends WatchlistLibraryWebAppActivity<ScannersLibraryWebAppFragment> {

    @Override
    public boolean isTransparent() {
        return true;
    }

    private void onSearchClicked(View view) {
        startActivityForResult(IntentUtils.createScannerSearchIntent(this), RequestCodes.SCANNER_NAV);
    }

    @Override
    public View.OnClickListener createSearchClickListener() {
        // Each call returns a new listener that delegates to onSearchClicked.
        return view -> onSearchClicked(view);
    }

    @Override
    public ScannersLibraryWebAppFragment createMainFragment() {
        ScannersLibraryWebAppFragment fragment = new ScannersLibraryWebAppFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
