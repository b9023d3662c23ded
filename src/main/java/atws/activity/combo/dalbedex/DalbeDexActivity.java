/*
 * Hosts a DalbeDexFragment under the primary toolbar and hands it the activity's intent extras as
 * arguments. Toolbar navigation and the back key both route to the fragment's onBackRequested.
 */
package atws.activity.combo.dalbedex;

import resources.ResourceStrings;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.shared.ui.TwsToolbar;

public class DalbeDexActivity extends FragmentHostActivity {

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        // Customize nav-bar
        TwsToolbar toolbar = getPrimaryToolbar();
        toolbar.setTitleText(ResourceStrings.getString(2132085809));
        toolbar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through onBackPressed, so navigation taps also reach the fragment's
                // confirmation instead of finishing the activity directly.
                DalbeDexActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public DalbeDexFragment createMainFragment() {
        DalbeDexFragment fragment = new DalbeDexFragment();
        // The extras are forwarded unchanged; the fragment reads "conidex" and "default_section"
        // from them.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public boolean usesPrimaryToolbar() {
        return true;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625645;
    }

    /**
     * super is not called; DalbeDexFragment.onBackRequested decides whether to finish after
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        ((DalbeDexFragment) getMainFragment()).onBackRequested();
    }
}
