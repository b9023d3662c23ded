/*
 * Hosts a ViewPager2 of notification modes that the subclass adapter supplies, and keeps the
 * chosen mode in the fragment arguments. onPreCreate may set a control redirect target.
 * onViewCreatedGuarded first checks session readiness and leaves the screen if it fails; otherwise
 * it attaches the adapter, selects the mode from the arguments (FYI by default) and saves each
 * page change back into the arguments. After recreation it registers the restored child fragments
 * as fyiListener, and it wires the navigation page views to onFyiClick. passStateToListener
 * forwards state bundles to that listener.
 */
package atws.activity.fyi;

import atws.app.R;
import resources.ResourceStrings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.BaseFragment;
import atws.activity.base.ToolbarUpdater;
import atws.activity.main.RootContainerActivity;
import atws.activity.quotes.simplified.WatchlistSelectorFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.StartupTasks;
import atws.shared.fyi.BaseFyiListLogic;
import atws.shared.fyi.FyiActivityHost;
import atws.shared.fyi.FyiPagerAdapter;
import atws.shared.fyi.FyiScreen;
import atws.shared.fyi.NotificationMode;

import control.ControlRegistry;

import app.nav.ActivityNavigator;

import java.util.Iterator;
import java.util.List;

public abstract class BaseNotificationFragment
        extends BaseFragment<BaseSubscription>
        implements FyiActivityHost, RootContainerActivity.RootFragmentCallbacks  {

    /**
     * Set in onViewCreatedGuarded; it stays null when the access check leaves the screen.
     */
    public FyiPagerAdapter notificationAdapter;
    /**
     * Only the last registered child that implements FyiScreen is kept.
     */
    public FyiScreen fyiListener;

    public abstract FyiPagerAdapter createPagerAdapter();

    @Override
    public String getLogTag() {
        return "BaseNotificationFragment";
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // True on first creation, or when saved state lacks the "clear_input_intent" flag; only
        // then is the redirect target set.
        boolean isRestore = savedInstanceState == null || !savedInstanceState.getBoolean("clear_input_intent", false);
        FragmentActivity fragmentActivity = getActivity();
        if (isRestore && fragmentActivity != null) {
            ControlRegistry.getInstance().setRedirectTarget(BaseFyiListLogic.getRedirectTarget(fragmentActivity));
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        // On failure checkFyiAccess has already shown a message and navigated away or finished, so
        // view setup is skipped.
        if (checkFyiAccess(activity)) {
            return;
        }

        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        FyiPagerAdapter adapter = createPagerAdapter();
        this.notificationAdapter = adapter;

        viewPager.setAdapter(adapter);
        configurePager(viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                saveSelectedMode(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        Bundle args = getArguments();
        // With no usable mode argument the FYI mode is used. An index of -1 means the adapter has
        // no page for that mode; this is logged and the pager stays on its default page.
        NotificationMode mode = NotificationMode.getByCodeName(args != null ? args.getString("atws.fyi.notification_mode") : null);
        int index = adapter.getModePosition(mode != null ? mode : NotificationMode.FYI);
        if (index != -1) {
            viewPager.setCurrentItem(index, false);
        } else {
            getLogger().err(String.format("NotificationFragment: Failed to select %s", mode));
        }

        // After recreation the child fragments are restored by the child fragment manager, so the
        // listener is registered again from there.
        if (savedInstanceState != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (ControlRegistry.isInteractiveLogin()) {
                getLogger().debug(" fragments: " + fragments);
            }
            for (Fragment fragment : fragments) {
                registerChildFragment(fragment);
            }
        }
        setupClickListeners();
    }

    public void configurePager(ViewPager2 viewPager) {

    }

    /**
     * Returns true when the screen cannot be shown. It passes only when the session is connected
     * and a session code exists. Not connected shows the connecting message; connected without a
     * code shows the other message. The user is then sent to the watchlist selector, or the
     * activity finishes if it cannot navigate.
     */
    public final boolean checkFyiAccess(Activity activity) {
        boolean isGwIdling = ControlRegistry.getInstance().getSessionTracker().isConnected();
        boolean isReadyForLogin = ControlRegistry.getInstance().getSessionCode() != null;
        if (isReadyForLogin && isGwIdling) {
            return false;
        }
        @StringRes int errorMsg = !isGwIdling ? R.string.GATEWAY_CONNECTING_AUTH_MESSAGE : R.string.GATEWAY_TIME_OUTSIDE_DETECTED;
        Toast.makeText(activity, ResourceStrings.getString(errorMsg), Toast.LENGTH_LONG).show();
         if (activity instanceof ActivityNavigator) {
             ((ActivityNavigator) activity).openScreen(WatchlistSelectorFragment.class, null);
         } else {
             activity.finish();
         }
        return true;
    }

    /**
     * If the launching intent carries FYI extras, the launcher is started with the intent data and
     * this activity finishes. Otherwise nothing happens.
     */
    public static void startLauncherIfNeeded(FragmentActivity activity) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (BaseFyiListLogic.hasFyiExtras(intent.getExtras())) {
                StartupTasks.startLauncher(true, intent.getData());
                activity.finish();
                Log.i("aTws", "FyiActivity finished to start LauncherActivity with FYI intent" + intent.getExtras());
            }
        }
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        // No data subscription is needed, so the shared NONE subscription is returned.
        return BaseSubscription.NONE;
    }

    @Override
    public boolean isNotificationVisible() {
        return false;
    }

    public void passStateToListener(Bundle bundle) {
        if (fyiListener != null) {
            fyiListener.restoreState(bundle);
        }
    }

    public FyiPagerAdapter getPagerAdapter() {
        return notificationAdapter;
    }

    public void registerChildFragment(Fragment fragment) {
        if (fragment instanceof FyiScreen) {
            fyiListener = (FyiScreen) fragment;
        } else {
            // Children that are not FyiScreen are logged and not registered.
            getLogger().err("NotificationFragment: unknown fragment type" + fragment);
        }
    }

    public abstract List getNotificationPages(ToolbarUpdater owner);

    @Override
    public void onScreenVisible() {
        startLauncherIfNeeded(getActivity());
    }

    public abstract void onFyiClick();

    /**
     * Stores the mode's code name in the arguments so a recreated view reopens the same page; a
     * position with no mode stores null.
     */
    public void saveSelectedMode(int position) {
        Bundle args = getArguments();
        if (args != null) {
            FyiPagerAdapter adapter = this.notificationAdapter;
            if (adapter != null) {
                NotificationMode mode = adapter.getModeAt(position);
                args.putString("atws.fyi.notification_mode",  mode != null ? mode.codeName() : null);
            }
        }
    }

    /**
     * Page views come from the host callbacks, so nothing is wired while there is no host. Each
     * item is cast to View and gets onNavClick.
     */
    private void setupClickListeners() {
        if (getHostCallbacks() != null) {
            Iterator iterator = getNotificationPages(getHostCallbacks()).iterator();
            while (iterator.hasNext()) {
                ((View) iterator.next()).setOnClickListener(this::onNavClick);
            }
        }
    }

    public final void onNavClick(View view) {
        // Clicks are ignored while the fragment is not visible.
        if (isVisible()) {
            onFyiClick();
        }
    }

    @Override
    public boolean isMenuEnabled() {
        return false;
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(R.string.NOTIFICATIONS);
    }
}
