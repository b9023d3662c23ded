/*
 * Hosts the fragment made by LayoutManagerDebugFragment.Companion.newInstance() and turns a tap on
 * the toolbar's navigation button into a back press.
 */
package atws.activity.layoutmanager.debug;

import android.view.View;

import atws.activity.base.FragmentHostActivity;

public final class LayoutManagerDebugActivity extends FragmentHostActivity {
    @Override
    public LayoutManagerDebugFragment createMainFragment() {
        return LayoutManagerDebugFragment.Companion.newInstance();
    }

    @Override
    public void onNavMenuClick(View v) {
        onBackPressed();
    }
}
