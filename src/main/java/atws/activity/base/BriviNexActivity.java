/*
 * Adds an optional floating launch button to a base activity. onSetupLayout finds the button view,
 * wires its click to onLaunchpadClick and shows it only when the app type is impact. A click opens
 * the market data launcher through the service locator; it is deferred through runWhenActive when
 * the activity is a RunnableDispatcher, and it is refused once the activity has saved its state or
 * is finishing. When a BaseBriviNexFragment attaches, it is linked to a matching child of the
 * activity's current subscription, or its own subscription is added as a new child.
 * shrinkExpandFab keeps the button extended only while a scrolled view sits at its top.
 */
package atws.activity.base;

import app.navigation.ServiceLocator;

import android.view.View;

import androidx.fragment.app.Fragment;

import atws.activity.main.RunnableDispatcher;
import atws.activity.portfolio.BaseBriviNexFragment;
import atws.activity.portfolio.PortfolioBaseSubscription;
import atws.shared.activity.base.BaseSubscription;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import control.AppType;

import java.util.List;

import utils.Logger;

/**
 * Activity optionally supporting impact app extras
 */
public abstract class BriviNexActivity extends BaseActivity {
    public View fabView;

    @Override
    public void onSetupLayout(int activityLayoutId) {
        // Get reference of the extended fab layout
        fabView = findViewById(activityLayoutId);
        // fabView is null when the layout has no view with that id; then no listener is set, and
        // later visibility updates do nothing.
        if (fabView != null) {
            fabView.setOnClickListener(this::onLaunchpadClick);
            updateFabVisibility();
        }
    }

    public boolean shouldShowLaunchpad() {
        return isImpactApp();
    }

    public final BaseSubscription currentSubscription() {
        BaseSubscription sub = getSubscription();
        // Falls back to getSubscription2 when the primary subscription is null, and can still
        // return null.
        return sub == null ? getSubscription2() : sub;
    }

    public void updateFabVisibility() {
        if (fabView != null) {
            if (isImpactApp()) {
                fabView.setVisibility(View.VISIBLE);
            } else {
                fabView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isImpactApp() {
        return AppType.impact();
    }

    /**
     * Calls extend or shrink only when the current state differs from the requested one, so
     * repeated calls with the same flag change nothing.
     */
    public static void setFabExtended(boolean shouldBeExtended, final ExtendedFloatingActionButton fabView) {
        if (shouldBeExtended && !fabView.isExtended()) {
            fabView.extend();
        } else if (!shouldBeExtended && fabView.isExtended()) {
            fabView.shrink();
        }
    }

    /**
     * Called when trade launch pad is clicked.
     */
    public final void onLaunchpadClick(final View v) {
        final Runnable openLaunchpadRunnable = this::openBriviNex;
        // A RunnableDispatcher gets the task through runWhenActive; any other activity runs it at
        // once on the calling thread.
        if (this instanceof RunnableDispatcher) {
            RunnableDispatcher dispatcher = (RunnableDispatcher) this;
            dispatcher.runWhenActive(openLaunchpadRunnable);
        } else {
            openLaunchpadRunnable.run();
        }
    }

    public void openBriviNex() {
        // The launch is skipped and logged once the lifecycle state is saved or the activity is
        // finishing.
        if ( !getLifecycleState().isSaved() && !isFinishing() ) {
            ServiceLocator.getMarketDataHelper().launch(this);
        } else {
            Logger.error("Couldn't open Trade Launchpad as Activity has already saved its state");
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if ( fragment instanceof BaseBriviNexFragment ) {
            BaseSubscription baseSubscription = currentSubscription();

            if ( baseSubscription != null ) {
                final BaseBriviNexFragment launchpadFragment = (BaseBriviNexFragment)fragment;

                BaseSubscription portfolioSubscription = null;
                // looking for the corresponding subscription in the activity's tabs

                for (BaseSubscription subscription : (List<BaseSubscription>) baseSubscription.getChildSubscriptions()) {
                    // The loop has no break, so if several children share the fragment's key, the
                    // last match is used.
                    if ( subscription.getKey().equals(launchpadFragment.getSubscriptionKey()) ) {
                        portfolioSubscription = subscription;
                    }
                }

                if ( portfolioSubscription != null ) {
                    launchpadFragment.setPresenter((PortfolioBaseSubscription) portfolioSubscription);
                } else {
                    // When no child matches, the fragment's own subscription is added as a child
                    // of the current subscription, if it has one.
                    PortfolioBaseSubscription newSubscription = launchpadFragment.getSubscription();
                    if ( newSubscription != null ) {
                        baseSubscription.addChildSubscription(newSubscription);
                    }
                }
            }
        }
    }

    public void shrinkExpandFab(final View view) {
        if ( fabView instanceof ExtendedFloatingActionButton ) {
            // canScrollVertically(-1) is false when the view cannot scroll further up, so the
            // button is extended at the top and shrunk once the user scrolls down.
            final boolean atTop = !view.canScrollVertically(-1);
            final ExtendedFloatingActionButton extendedFab = (ExtendedFloatingActionButton) fabView;
            // Posting applies the change later on the button's message queue rather than inside
            // the scroll callback.
            extendedFab.post(() -> setFabExtended(atTop, extendedFab));
        }
    }
}
