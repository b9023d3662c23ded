/*
 * Shows a web view screen under a toolbar that has a close icon. createMainFragment passes the
 * launching intent's extras to a Gen2WebViewFragment, and onCreateContent wires the toolbar's
 * clear icon to finish the activity. The activity asks for a light status bar and reports itself
 * as not an impact app.
 */
package atws.impact.portfolio.ia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;
import atws.app.R;

public class OpenIAActivity extends RestWebAppToolbarActivity {

    private void onCloseClick(View view) {
        finish();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        View toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            // The toolbar or the icon may be absent from the header; either null check skips the
            // wiring, and the screen then has no close action.
            ImageView close = (ImageView) toolbar.findViewById(R.id.clear);
            if (close != null) {
                close.setOnClickListener(this::onCloseClick);
            }
        }
    }

    @Override
    public Gen2WebViewFragment createMainFragment() {
        Gen2WebViewFragment frag = new Gen2WebViewFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }

    @Override
    public Boolean getLightStatusBarOverride() {
        return true;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.impact_toolbar_close;
    }
}
