/*
 * Debug host activity that shows the fragment from OrderConditionsDebugFragment's companion
 * factory and treats the toolbar navigation button as back.
 */
package atws.activity.orders.orderconditions;

import android.view.View;

import atws.activity.base.FragmentHostActivity;

public final class OrderConditionsDebugActivity extends FragmentHostActivity {

    @Override
    public OrderConditionsDebugFragment createMainFragment() {
        return OrderConditionsDebugFragment.Companion.newInstance();
    }

    @Override
    public void onNavMenuClick(View view) {
        onBackPressed();
    }
}
