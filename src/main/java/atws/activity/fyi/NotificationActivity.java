/*
 * Activity that shows NotificationFragment, passing its intent extras as arguments. The nav icon
 * acts as back, and going home also refreshes the fragment's tabs.
 */
package atws.activity.fyi;

import atws.app.R;
import app.fyi.NotificationActivity2;

import android.view.View;

public final class NotificationActivity extends NotificationActivity2 {

    @Override
    public void onNavMenuClick(View view) {
        onBackPressed();
    }

    @Override
    public NotificationFragment createMainFragment() {
        NotificationFragment fragment = new NotificationFragment();
        // Intent extras become the arguments, so keys such as "atws.fyi.notification_mode" reach
        // the fragment.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.one_line_fyi_activity_header;
    }

    @Override
    public void openHome() {
        super.openHome();
        refreshFragment();
    }

    private final void refreshFragment() {
        NotificationFragment fragment = (NotificationFragment) getMainFragment();
        // The main fragment may not exist yet; the refresh is then skipped.
        if (fragment != null) {
            fragment.refreshTabs();
        }
    }
}
