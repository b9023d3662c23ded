/*
 * Builds the tabbed debug screen. onCreateContent fills an ordered list of fragments, hands that
 * list to DebugPagerAdapter, and lets a TabLayoutMediator label each tab with the fragment's
 * toString(). The same list instance is later scanned by findPingFragment and by
 * onActivityResultHook, which passes activity results to every list entry that implements
 * ActivityCallbacks. One tab is a DebugLorvaViaAlertFragment whose positive button opens
 * LorvaViaErrorsActivity.
 */
package atws.activity.debug;

import atws.app.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.base.GatedHook;
import atws.activity.debug.lorvavia.LorvaViaErrorsActivity;
import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.activity.lorvavia.LorvaViaSimpleAlertFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import resources.ResourceStrings;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends BaseActivity implements GatedHook {

    public ViewPager2 viewPager;
    /**
     * The order of this list is the tab order. The adapter keeps a reference to this same list
     * instead of a copy, so the pager and the result forwarding always see the same fragments.
     */
    public List<Fragment> fragments;
    public DebugPagerAdapter adapter;

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.debug_activity);
        getPrimaryToolbar().setTitleText("Debug");

        // The list must be complete before the adapter is built at the pager setup below, because
        // the adapter reads its size and entries straight from the list.
        fragments = new ArrayList<>();
        fragments.add(new SparkChartFragment());
        fragments.add(new DebugSliderFragment());
        fragments.add(new WebAppDebugFragment());
        fragments.add(new OpenSpreadsWebAppTestFragment());
        fragments.add(new WebSocketFragment());
        fragments.add(new DebugPingFragment());
        {

            // The title and the message both resolve the same "${keyApp}" placeholder. The tab
            // label comes from the subclass's keyAppName through toString().
            LorvaViaAlertFragment alertFragment = DebugLorvaViaAlertFragment.newInstance(
                    0,
                    ResourceStrings.getStringWithPlaceholder(R.string.IB_KEY_APP_NAME_SINGULAR, "${keyApp}"),
                    ResourceStrings.getStringWithPlaceholder(R.string.IB_KEY_ALERT_MESSAGE, "${keyApp}"),
                    LorvaViaAlertFragment.getFooterIconRes(),
                    R.string.IB_KEY_BUTTON_ENTER_CODE,
                    0
            );

            // The positive button opens LorvaViaErrorsActivity. The negative button does nothing.
            alertFragment.setListener(new LorvaViaAlertFragment.OnAlertActionListener() {
                @Override
                public void onPositiveClick(int code) {
                    final Intent intent = new Intent(DebugActivity.this, LorvaViaErrorsActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onNegativeClick(int code) {
                }
            });
            fragments.add(alertFragment);
        }
        fragments.add(new TestFragment());
        fragments.add(new TestFragment2());
        fragments.add(new CQEFragment());
        fragments.add(new CqeMocksFragment());
        fragments.add(new CountersTestFragment());
        fragments.add(new ChainTestFragment());

        {
            fragments.add(new PerfDetailsChartTestFragment());
        }

        viewPager = findViewById(R.id.viewPager);
        adapter = new DebugPagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);

        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        // attach() needs the adapter to be set on the pager first; TabLayoutMediator reads the
        // item count from it and calls setTabTitle once for each position.
        new TabLayoutMediator(tabLayout, viewPager, this::setTabTitle).attach();
    }

    /**
     * The tab text is the page title, which is the fragment's toString(). For example, the ping
     * tab shows "Ping".
     */
    private void setTabTitle(TabLayout.Tab tab, int pos) {
        tab.setText(adapter.getPageTitle(pos));
    }

    @Override
    public boolean supportsNavMenuButton() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    /**
     * These three static helpers are the steps of the stream in onActivityResultHook.
     * asForwardingFragment casts without checking, so it runs only on items that have passed
     * isForwardingFragment.
     */
    public static boolean isForwardingFragment(final Fragment fragment) {
        return fragment instanceof ActivityCallbacks;
    }

    public static ActivityCallbacks asForwardingFragment(final Fragment fragment) {
        return (ActivityCallbacks) fragment;
    }

    public static void forwardActivityResult(final int requestCode, final int resultCode, final Intent data, final ActivityCallbacks callbackReceiver) {
        callbackReceiver.onActivityResultHook(requestCode, resultCode, data);
    }

    /**
     * This subclass exists so that the alert tab gets a label: toString() returns the app name
     * with its placeholder filled in.
     */
    public static class DebugLorvaViaAlertFragment extends LorvaViaSimpleAlertFragment {

        public final String keyAppName = ResourceStrings.getStringWithPlaceholder(R.string.IB_KEY_APP_NAME_SINGULAR, "${keyApp}");

        @Override
        public String toString() {
            return keyAppName;
        }

        /**
         * The six arguments are packed into the argument Bundle by
         * LorvaViaAlertFragment.createArgumentsWithButtons, so they go wherever the fragment's
         * arguments go.
         */
        public static DebugLorvaViaAlertFragment newInstance(int footerText, String title, String message, int iconRes, int positiveStringRes, int negativeStringRes) {
            DebugLorvaViaAlertFragment fragment = new DebugLorvaViaAlertFragment();
            Bundle args = LorvaViaAlertFragment.createArgumentsWithButtons(footerText, title, message, iconRes, positiveStringRes, negativeStringRes);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Scans the list in tab order and returns the first DebugPingFragment. It returns null only if
     * the list holds none; the list built above holds exactly one.
     */
    public DebugPingFragment findPingFragment() {
        for (Fragment f : fragments) {
            if (f instanceof DebugPingFragment) {
                return (DebugPingFragment) f;
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.mobile_header_above_content_with_button;
    }

    /**
     * The navigation button acts as back, which closes this screen.
     */
    @Override
    public void onNavMenuClick(final View view) {
        onBackPressed();
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        // The activity's own handling runs first. The result then goes to each fragment in the
        // list that implements ActivityCallbacks, whichever tab is currently showing.
        super.onActivityResultHook(requestCode, resultCode, data);

        // Iterate through all attached fragments and forward the callback to them if they implement
        // ActivityCallbacks
        fragments.stream()
                .filter(DebugActivity::isForwardingFragment)
                .map(DebugActivity::asForwardingFragment)
                .forEach(r -> forwardActivityResult(requestCode, resultCode, data, r));
    }

    /**
     * Hands out the instances that were built in advance instead of creating new ones.
     * createFragment returns the same object each time a position is asked for.
     */
    public static class DebugPagerAdapter extends FragmentStateAdapter {
        public final List<Fragment> fragments;

        public DebugPagerAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        public CharSequence getPageTitle(int position) {
            return fragments.get(position).toString();
        }
    }
}
