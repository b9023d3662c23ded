/*
 * Notification activity variant with a plain shared toolbar and no toolbar menu, hosting the
 * impact notification fragment with the intent extras as its arguments. After the base content is
 * created, every toolbar's navigation view, where one exists, is wired to act as the back press.
 */
package atws.impact.fyi;

import atws.app.R;
import app.fyi.NotificationActivity2;

import android.os.Bundle;
import android.view.View;

import atws.shared.ui.TwsToolbar;

import java.util.List;

public final class ImpactNotificationActivity extends NotificationActivity2 {

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.shared_twstoolbar;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // The result of getToolbars is cast without a check to a list of TwsToolbar; toolbars with
        // no navigation view are skipped.
        for (TwsToolbar tb : (List<TwsToolbar>) getToolbars()) {
            View navigationView = tb.getNavigationView();
            if (navigationView != null) {
                navigationView.setOnClickListener(this::onNavigationClick);
            }
        }

    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public ImpactNotificationFragment createMainFragment() {
        ImpactNotificationFragment frag = new ImpactNotificationFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }
}
