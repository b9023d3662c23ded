/*
 * Hosts a set of contract-detail pages in a ViewPager2 whose own swiping is turned off; a gesture
 * overlay feeds every touch event to handleFakeDrag, which fake-drags the pager only when the
 * touch starts above the bottom of the resumed page's toolbar. A ContractDetailsSubscriptions
 * object, found or created by getSubscription, keeps the current page index and the keys of child
 * subscriptions that each page registers by index. When pageCallback reports a new page,
 * subscriptions of pages more than one step away are unsubscribed. Dialogs, config menu, back
 * presses, bulletins, activity results and privacy changes are passed on to the resumed
 * ContractDetailsFragment4 or to every attached one. In onResumeLogic, data that cannot be paged
 * hands over to a standalone contract details activity and finishes this one.
 */
package atws.activity.contractdetails4;

import atws.app.R;
import app.attrs.SubscriptionManager;

import app.navigation.ServiceLocator;

import common.ILogger;

import resources.ResourceStrings;

import contractdetails.ContractDetailsData;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.BaseActivity;
import atws.activity.base.ActivityCallbacks;
import atws.activity.contractdetails.SectionSubscriptionHost;
import atws.activity.contractdetails.ContractDetailsActivityHost;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.app.TwsApp;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.BaseSubscription.SubscriptionKey;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.FragmentStateMask;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipFactory;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.RecordUtils;
import atws.util.AppUiUtil;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import control.FeatureFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import utils.FeaturesHelper;
import utils.TaggedLogger;

/**
 * Contract details activity allowing to navigate to next (previous) contract details within the group;
 */
public class ContractDetailsActivity4 extends BaseActivity implements ConfigMenuListener, ContractDetailsActivityHost, SectionSubscriptionHost {

    /**
     * The tag includes hashCode so that log lines from two instances of this activity can be told
     * apart.
     */
    public final ILogger logger = new TaggedLogger("ContractDetailsActivity4@" + hashCode());

    public ViewPager2 pager;
    public TabLayout tabLayout;
    public GestureOverlayView gestureOverlay;
    public ContractDetails4PagerAdapter adapter;
    /**
     * Registered in onResumeLogic and unregistered in onPause, so page selections update the
     * subscription index only while the activity is resumed.
     */
    public final ViewPager2.OnPageChangeCallback pageCallback = new ContractDetailsPageCallback();
    /**
     * X of the last touch passed to the fake drag; it is -1 until a drag first begins, and each
     * ACTION_MOVE drags by its difference from this value.
     */
    public float lastDragX = -1.0f;

    public ContractDetailsSubscriptions subscriptions;
    public Tooltip tooltip;
    public View tooltipAnchor;
    /**
     * Set by the first scheduleTooltip call that passes the other guards and never cleared here,
     * so any later call returns at once.
     */
    public final AtomicBoolean tooltipScheduled = new AtomicBoolean();

    @Override
    public String getHeaderTitle() {
        return "Contract Details";
    }

    @Override
    public boolean needsLayoutListener() {
        return true;
    }

    @Override
    public void onPrepareFragments() {
        super.onPrepareFragments();
        // Only the resumed page is prepared; pages kept offscreen are not.
        ContractDetailsFragment4 frag = getResumedFragment();
        if (frag != null) {
            frag.onPrepare();
        }
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        enableCustomTitle();
        setContentView(R.layout.contractdetails_activity_4);
        pager = findViewById(R.id.pager);
        // The adapter builds its pages from the intent extras.
        adapter = new ContractDetails4PagerAdapter(this, getIntent().getExtras());
        // User swipes are disabled, so the page changes only through the fake drag driven by the
        // gesture overlay.
        pager.setUserInputEnabled(false);
        // One neighbour on each side stays alive, which matches the window of current index ±1
        // that ContractDetailsSubscriptions keeps subscribed.
        pager.setOffscreenPageLimit(1);
        tabLayout = findViewById(R.id.tab_layout);
        pager.setAdapter(adapter);
        // Tabs cannot be clicked; they only show the position.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.view.setClickable(false)).attach();
        ((ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams()).topMargin = ResourceStrings.getDimension(R.dimen.cd_alerts_start_margin) - ResourceStrings.getDimension(R.dimen.cd_top_margin);
        // With zero or one page there is nothing to page through, so the tab strip is hidden and
        // index 0 is recorded.
        if (adapter.getItemCount() < 2) {
            tabLayout.setVisibility(View.GONE);
            getSubscription().setCurrentIndex(0);
        } else {
            // A fresh start selects the adapter's position for the intent's contract; after
            // recreation the stored index is reused, so the same page comes back, e.g. a stored
            // index of 2 puts the pager straight on page 2 without animation.
            int selectIdx = (savedInstanceState == null) ? adapter.findCurrentPosition() : getSubscription().getCurrentIndex();
            pager.setCurrentItem(selectIdx, false);
            // setCurrentIndex also unsubscribes pages that lie outside the new window.
            getSubscription().setCurrentIndex(selectIdx);
            // The tab is selected through a posted runnable, 100 ms later, rather than inside this
            // layout pass.
            tabLayout.postDelayed(() -> selectTab(selectIdx), 100L);
        }
        // overlay gestures drive the pager's fake drag
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gesture_overlay);
        // All four callbacks pass the raw event on unchanged; handleFakeDrag decides by the
        // event's action.
        gestureOverlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                handleFakeDrag(event);
            }

            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
                handleFakeDrag(event);
            }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                handleFakeDrag(event);
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
                handleFakeDrag(event);
            }
        });
    }

    @Override
    public void onBeforeControllerDestroy() {
        if (pager != null) {
            // Detaching the adapter and nulling the pager make handleFakeDrag, onPause,
            // scheduleTooltip and handleConfigurationLayout skip their pager work from now on.
            pager.setAdapter(null);
            pager = null;
        }
        adapter = null;
        tooltip = null;
        tooltipAnchor = null;
        super.onBeforeControllerDestroy();
    }

    @Override
    public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The held alerts tooltip follows layout changes only while it is showing.
        if (tooltip != null && tooltipAnchor != null && tooltip.getState() == Tooltip.State.SHOWING) {
            tooltip.reposition((FrameLayout) v, tooltipAnchor);
        }
    }

    @Override
    public void handleBulletins(final BulletinsMessageHandler bulletinHandler) {
        super.handleBulletins(bulletinHandler);
        // Every attached page gets the bulletin, not only the resumed one.
        fragmentStream().forEach(fragment -> fragment.onBulletinMessage(bulletinHandler));
    }

    @Override
    public boolean isAlertsEnabled() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public List<View> getExtraIconViews() {
        // Icons are gathered from every attached page; pages returning null add nothing.
        return fragmentStream().map(ContractDetailsFragment4::getExtraIconView)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public List<View> getNotificationViews() {
        return fragmentStream().map(ContractDetailsFragment4::getNotificationView)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        applyWindowDecorStyle();
        // With the new contract details setting on, missing data, a contract without paging
        // support, or paging switched off in the features all hand over to the standalone
        // activity; the return skips registering the page callback.
        if (PersistentSettings.instance.usesNewContractDetails()) {
            final Intent intent = getIntent();
            final ContractDetailsData cdd = intent != null ? intent.getParcelableExtra("atws.contractdetails.data") : null;
            if (cdd == null || !cdd.getContract().supportsPaging() || !FeaturesHelper.instance().contractDetailsPagingEnabled()) {
                launchStandaloneActivity();
                return;
            }
        }

        if (pager != null) {
            // Paired with the unregister call in onPause.
            pager.registerOnPageChangeCallback(pageCallback);
        }
    }

    @Override
    public FragmentStateMask getNavigator() {
        return lifecycleState;
    }

    @Override
    public boolean shouldInitFragments() {
        return false;
    }

    @Override
    public String getNavigationTitle() {
        return RecordUtils.getContractDescription(getIntent());
    }

    @Override
    public void onPermissionResult(boolean listed) {
        // Every fragment implementing ActivityCallbacks, of any kind, gets the visibility flag.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            if (frag instanceof ActivityCallbacks) {
                ((ActivityCallbacks) frag).setChildrenVisible(listed);
            }
        }
    }

    @Override
    public void addSubscription(BaseSubscription subscription, int slotIdx) {
        // slotIdx is the page index; registration goes through registerChildSubscription, which
        // posts the add.
        getSubscription().registerChildSubscription(subscription, slotIdx);
    }

    @Override
    public List getConfigMenuItems() {
        ContractDetailsFragment4 frag = getResumedFragment();
        List items = frag != null ? frag.getConfigMenuItems() : null;
        // Never returns null: with no resumed page, or no items from it, an empty list is
        // returned.
        return items != null ? items : new ArrayList<>();
    }

    /**
     * synchronized so that concurrent first calls create a single instance; the constructor
     * registers it with SubscriptionManager.
     */
    public final synchronized ContractDetailsSubscriptions getOrCreateSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new ContractDetailsSubscriptions(createSubscriptionKey());
        }
        return subscriptions;
    }

    @Override
    public ContractDetailsSubscriptions getSubscription() {
        // Lookup order is the field, then the retained subscription from the base activity, then a
        // newly created one.
        ContractDetailsSubscriptions res = subscriptions;
        if (res != null) {
            return res;
        }
        res = (ContractDetailsSubscriptions) getRetainedSubscription();
        return res != null ? res : getOrCreateSubscriptions();
    }

    @Override
    public void showTooltip(Tooltip tooltip, View anchor) {
        if (isDestroyed()) {
            return;
        }
        // Only an ALERTS_NEW_FLOW tooltip is held; while one is held, another of that type is
        // dropped, and the field is cleared only in onBeforeControllerDestroy, so at most one is
        // shown per activity.
        if (tooltip != null && tooltip.getType() == TooltipType.ALERTS_NEW_FLOW) {
            if (this.tooltip != null) {
                return;
            }
            this.tooltip = tooltip;
            this.tooltipAnchor = anchor;
        }
        super.showTooltip(tooltip, anchor);
    }

    public void scheduleTooltip(View anchorView) {
        /*
        * limit max showing count to 1
        * disallow tooltip while page scrolling is in progress
        * schedule tooltip with a small delay to let bindings triggered;
        * this will eliminate potential tooltip flickering on screen
        * */
        if (tooltip != null || (pager != null && pager.isFakeDragging()) || tooltipScheduled.getAndSet(true)) {
            return;
        }
        if (TooltipType.ALERTS_NEW_FLOW.shouldBeShown()) {
            final View view = anchorView;
            // The anchor is captured and the tooltip is created 700 ms later, when showTooltip
            // first checks whether the activity was destroyed.
            view.postDelayed(() -> showAlertsTooltip(view), 700L);
        }
    }

    @Override
    public void refreshContent() {
        // Dismisses the held tooltip if there is one; otherwise the alerts tooltip type is
        // recorded as shown.
        if (tooltip != null) {
            tooltip.dismiss();
        } else {
            TooltipType.ALERTS_NEW_FLOW.saveAsShown();
        }
    }

    @Override
    public void showProgress(boolean show) {
        // empty
    }

    @Override
    public void updatePrivacyToggles(boolean enabled) {
        // Every attached page updates its privacy mode, whatever the enabled flag.
        fragmentStream().forEach(ContractDetailsFragment4::updatePrivacyMode);
    }

    @Override
    public void onBackPressed() {
        ContractDetailsFragment4 frag = getResumedFragment();
        // The resumed page may consume the back press; the default runs only when there is no such
        // page or it declines.
        if (frag == null || !frag.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Create dialogs from resumed or just added {@link ContractDetailsFragment4} instances.
     * If no dialogs made, dialogs are created in super.onCreateDialog
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        ContractDetailsFragment4 activeFrag = getResumedFragment();
        if (activeFrag == null) {
            activeFrag = getAddedFragment();
        }
        // A null dialog from the page, or no page at all, falls back to the base implementation.
        Dialog dlg = activeFrag != null ? activeFrag.createDialog(id, args, this) : null;
        return dlg != null ? dlg : super.onCreateDialog(id, args);
    }


    /**
     * Prepare dialogs from resumed or just added {@link ContractDetailsFragment4} instances,
     * then super.onPrepareDialog is called
     *
     * @param id     - dialog id
     * @param dialog - dialog to prepare
     * @param args   - optional dialog arguments
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        ContractDetailsFragment4 activeFrag = getResumedFragment();
        if (activeFrag == null) {
            activeFrag = getAddedFragment();
        }
        if (activeFrag != null) {
            activeFrag.prepareDialog(id, dialog, args);
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void onPause() {
        if (pager != null) {
            // Unregistered before super.onPause, matching the registration in onResumeLogic.
            pager.unregisterOnPageChangeCallback(pageCallback);
        }
        super.onPause();
    }

    @Override
    public BaseSubscription createSubscription(ContractDetails4SectionDescriptor descriptor) {
        // Searches the resumed page's child fragments for the one whose tag equals the
        // descriptor's fragment tag; returns null when nothing is resumed or nothing matches.
        final String tag = descriptor.fragmentTag();
        ContractDetails4FragmentHost frag = null;
        Fragment activeFrag = getResumedFragment();
        if (activeFrag != null) {
            frag = ContractDetails4FragmentHost.collectDetails4Fragments(activeFrag.getChildFragmentManager())
                    .stream()
                    .filter(candidate -> tag.equals(candidate.getTag()))
                    .map(ContractDetails4FragmentHost.class::cast)
                    .findFirst()
                    .orElse(null);
        }
        return frag != null ? frag.getSubscription4() : null;
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHook(requestCode, resultCode, data);
        fragmentStream().forEach(fragment -> fragment.onActivityResultHook(requestCode, resultCode, data));
    }

    public final void selectTab(int idx) {
        // Called from onCreateContent after a delay, with the index chosen there.
        TabLayout.Tab tab = tabLayout.getTabAt(idx);
        tab.select();
    }

    public final void handleFakeDrag(MotionEvent event) {
        // The whole gesture is ignored when paging is not allowed or after the pager was released.
        if (!FeatureFlags.isPagingAllowed() || pager == null) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            // Lifting or cancelling always re-enables the toolbar and ends any fake drag.
            case MotionEvent.ACTION_UP: {
                setToolbarEnabled(true);
                pager.endFakeDrag();
                return;
            }
            case MotionEvent.ACTION_DOWN: {
                if (!pager.isFakeDragging()) {
                    // A drag starts only when the raw screen Y is above the toolbar's bottom, e.g.
                    // a toolbar at screen top 100 with height 150 gives 250, so rawY 240 starts a
                    // drag and 260 does not; with no page or toolbar the limit is 0 and no drag
                    // starts.
                    if (event.getRawY() < getPagingTouchMaxY()) {
                        pager.beginFakeDrag();
                        lastDragX = event.getX();
                    }
                }
                return;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pager.isFakeDragging()) {
                    // The toolbar stays disabled during the drag until ACTION_UP or ACTION_CANCEL.
                    setToolbarEnabled(false);
                    float currentX = event.getX();
                    // e.g. lastDragX 200 and currentX 150 give fakeDragBy(-50), then lastDragX
                    // becomes 150 for the next move.
                    float offsetX = currentX - lastDragX;
                    pager.fakeDragBy(offsetX);
                    lastDragX = currentX;
                }
                return;
            }
            default:
                return;
        }
    }


    public final void showAlertsTooltip(View anchorView) {
        // Created for ALERTS_NEW_FLOW, aligned to the start and top, and passed through
        // showTooltip, which holds it in the field.
        Tooltip tooltip = TooltipFactory.instance().createTooltip(this, TooltipType.ALERTS_NEW_FLOW, Gravity.START | Gravity.TOP);
        showTooltip(tooltip, anchorView);
    }

    public final float getPagingTouchMaxY() {
        Fragment frag = getResumedFragment();
        if (frag == null) {
            logger.warning(".pagingTouchMaxValue activeFrag is null");
            // 0 means no touch, since raw Y is never negative on screen, can start a drag.
            return 0f;
        }
        View toolbar = ((ContractDetailsFragment4) frag).getToolbar();
        if (toolbar == null) {
            logger.warning(".pagingTouchMaxValue toolbar is null");
            return 0f;
        }
        int[] location = new int[2];
        toolbar.getLocationOnScreen(location);
        // location[1] is the toolbar's top on screen, so this is its bottom edge in screen
        // coordinates, the same space as getRawY.
        return location[1] + toolbar.getHeight();
    }

    public final void setToolbarEnabled(boolean enabled) {
        Fragment frag = getResumedFragment();
        if (frag == null) {
            logger.warning(".toolbarEnabled activeFrag is null");
            return;
        }
        View toolbar = ((ContractDetailsFragment4) frag).getToolbar();
        if (toolbar == null) {
            logger.warning(".toolbarEnabled toolbar is null");
            return;
        }
        toolbar.setEnabled(enabled);
    }

    @Override
    public void handleConfigurationLayout(Configuration config) {
        super.handleConfigurationLayout(config);
        ViewPager2 pager = this.pager;
        // With no adapter the size counts as 1, which skips the workaround.
        int size = adapter != null ? adapter.getItemCount() : 1;
        // The pager refresh runs only for a multi-page pager and only for the landscape or
        // portrait orientation, with pageCallback passed as its page callback.
        if (size > 1 && pager != null && (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                || config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            AppUiUtil.refreshViewPagerWorkaround(pager, Collections.singletonList(pageCallback), logger);
        }
    }


    public ContractDetailsFragment4 getResumedFragment() {
        // The first resumed page in fragment manager order, or null; getAddedFragment applies the
        // same rule to added pages.
        return (ContractDetailsFragment4) fragmentStream()
                .filter(Fragment::isResumed)
                .findFirst()
                .orElse(null);
    }

    public final ContractDetailsFragment4 getAddedFragment() {
        return (ContractDetailsFragment4) fragmentStream()
                .filter(Fragment::isAdded)
                .findFirst()
                .orElse(null);
    }

    public final Stream<ContractDetailsFragment4> fragmentStream() {
        // Only direct fragments of the activity's support manager are seen; child fragments of the
        // pages are not.
        return getSupportFragmentManager().getFragments()
                .stream()
                .filter(frag -> frag instanceof ContractDetailsFragment4)
                .map(frag -> (ContractDetailsFragment4) frag);
    }


    public void launchStandaloneActivity() {
        Class<? extends Activity> activityClass = ServiceLocator.instance().getContractDetailsActivityClass();
        Intent intent = new Intent(TwsApp.instance(), activityClass);

        // Integer.MIN_VALUE is the default when the intent carries no counter.
        int counter = getIntent().getIntExtra("atws.intent.counter", Integer.MIN_VALUE);
        ContractDetailsData[] cdData = RecordUtils.getCachedContractsIfValid(counter);
        // The extras are built for the current page index, so the standalone activity opens the
        // same contract.
        intent.putExtras(adapter.buildFragmentArgs(ContractDetailsSubscriptions.indexOf(getSubscription())));
        if (cdData != null) {
            // The counter is read back from the new intent's extras, and the cached contracts are
            // stored as margin overrides under it.
            int newCounter = intent.getIntExtra("atws.intent.counter", Integer.MIN_VALUE);
            RecordUtils.setMarginOverrides(newCounter, cdData);
        }
        startActivity(intent);
        // This activity finishes right after starting its replacement.
        finish();
    }

    public static class ContractDetailsSubscriptions extends ActionHelper {

        /**
         * Page index to the keys of the child subscriptions that page registered; the keys are
         * resolved through SubscriptionManager only when acted on.
         */
        public final Map<Integer, Set<SubscriptionKey>> subscriptionsByIndex = new HashMap<>();
        public final Comparator<SubscriptionKey> priorityComparator = ContractDetailsSubscriptions::compareByPriority;
        public int currentIndex = 0;

        /**
         * Equal priorities give 0; a key with SUBCRIBE_FIRST_UNSUBSCRIBE_LAST sorts after one with
         * any other priority, so it is handled last in both destroy and pruning.
         */
        public static int compareByPriority(final SubscriptionKey o1, final SubscriptionKey o2) {
            if (o1.getProcessPriority() == o2.getProcessPriority()) {
                return 0;
            } else if (o1.getProcessPriority() == BaseSubscription.ProcessPriority.SUBCRIBE_FIRST_UNSUBSCRIBE_LAST) {
                return 1;
            }
            return -1;
        }

        public static void clearActivity(BaseSubscription sub) {
            sub.setActivity(null);
        }

        /**
         * The key is ignored; the signature only has to fit computeIfAbsent.
         */
        public static Set<SubscriptionKey> createSubscriptionSet(Integer key) {
            return new HashSet<>();
        }


        public ContractDetailsSubscriptions(final SubscriptionKey key) {
            super(key);
            // The instance registers itself with SubscriptionManager as soon as it is built.
            SubscriptionManager.addSubscription(this);
        }

        @Override
        public void onSubscribe() {
            // empty
        }

        @Override
        public void onUnsubscribe() {
            // empty
        }

        @Override
        public String loggerName() {
            return "ContractDetailsActivitySubscription4";
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            // When paging is not allowed, the index stays unchanged and an error is logged.
            if (FeatureFlags.isPagingAllowed()) {
                this.currentIndex = currentIndex;
                unsubscribeOutOfWindow();
            } else {
                logger().err(".currentScreenIndex Contract details paging is not allowed");
            }
        }

        public void destroySubscriptions(ContractDetailsActivity4 host) {
            logger().log(".destroy");
            // Each key still known to SubscriptionManager has its activity cleared, in priority
            // order; keys with no live subscription are skipped, and the map is then emptied
            // before the base destroy.
            subscriptionsByIndex.values()
                    .stream()
                    .flatMap(Set::stream)
                    .sorted(priorityComparator) // unsubscribe subscription according to the priority
                    .map(SubscriptionManager::getSubscription)
                    .filter(Objects::nonNull)
                    .forEach(ContractDetailsSubscriptions::clearActivity);
            subscriptionsByIndex.clear();
            super.destroy();
        }

        @Override
        public void destroy() {
            // The base destroy is reached only through destroySubscriptions, after the children
            // are detached.
            destroySubscriptions(null);
        }

        public static int indexOf(ContractDetailsSubscriptions subs) {
            return subs.currentIndex;
        }

        public final Set<SubscriptionKey> getOrCreateChildSet(final int idx) {
            // Each page's set is created on its first registration.
            return subscriptionsByIndex.computeIfAbsent(idx, ContractDetailsSubscriptions::createSubscriptionSet);
        }

        public final void addChildSubscription(BaseSubscription subscription, int idx) {
            logger().log(".registerChildSubscription. CD index: " + currentIndex + " Subscription key: " + subscription.getKey());
            getOrCreateChildSet(idx).add(subscription.getKey());
        }

        public final boolean isOutsideWindow(Integer idx) {
            // Keeps current-1 to current+1 inside, e.g. current 3 keeps pages 2, 3 and 4, while 0,
            // 1 and 5 fall outside.
            return idx < currentIndex - 1 || idx > currentIndex + 1;
        }

        public final Set<SubscriptionKey> getChildSubscriptions(Integer idx) {
            logger().log("ContractDetailsActivitySubscription4.unsubscribeChildren filtered idx: " + idx);
            // May return null for an index with no set; unsubscribeOutOfWindow filters those out.
            return subscriptionsByIndex.get(idx);
        }

        public final void unsubscribeChild(SubscriptionKey key) {
            BaseSubscription subscription = SubscriptionManager.getSubscription(key);
            if (subscription != null) {
                // A key with no live subscription only logs a warning and is left alone.
                subscription.unsubscribe(false);
                logger().log("ContractDetailsActivitySubscription4.unsubscribeChildren unsubscribed subscription: " + subscription);
            } else {
                logger().warning("ContractDetailsActivitySubscription4.unsubscribeChildren. Can't find subscription for the key: " + key);
            }
        }

        public void registerChildSubscription(final BaseSubscription subscription, final int idx) {
            if (FeatureFlags.isPagingAllowed()) {
                // The key is added through postAction instead of being added here.
                postAction(() -> addChildSubscription(subscription, idx)
                );
            } else {
                logger().err(".registerChildSubscription Contract details paging is not allowed");
            }
        }

        public final void unsubscribeOutOfWindow() {
            // Indices outside the window are taken in ascending order, their key sets are merged
            // and sorted by priority, and each key is unsubscribed; the keys are not removed from
            // the map.
            subscriptionsByIndex.keySet()
                    .stream()
                    .filter(this::isOutsideWindow)
                    .sorted()
                    .map(this::getChildSubscriptions)
                    .filter(Objects::nonNull)
                    .flatMap(Set::stream)
                    .sorted(priorityComparator) // unsubscribe subscription according to the priority
                    .forEach(this::unsubscribeChild);
        }

    }

    public class ContractDetailsPageCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Every selected page becomes the current index, which prunes subscriptions outside
            // the new window.
            getSubscription().setCurrentIndex(position);
        }
    }
}
