/*
 * Builds and drives a navigation drawer. The constructor inflates the layout named by the
 * subclass's getLayoutResId and puts the host screen's view into its frame; setupDrawer then wires
 * a RecyclerView whose adapter is filled by buildItems, which wraps the subclass's
 * createMenuItems. Taps come back through the adapter callbacks and onMenuItemClicked, which turn
 * item types into intents or actions. navigateTo, navigateWhenReady and the URL, help and message
 * paths first stop the drawer saving its state and close it. The add helpers let createMenuItems
 * append rows only for keys present in the predefined map, and the building flag is shared with
 * the asynchronous ads lookup.
 */
package atws.activity.navmenu;

import atws.app.R;
import resources.ResourceStrings;

import help.HelpLauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.navmenu.BasicNavMenuItem;
import app.navmenu.MenuItemHolder;

import atws.activity.base.BaseActivity;
import atws.shared.app.BaseClient;
import atws.activity.lorvavia.debitcard.LorvaViaCardPreAuthActivity;
import atws.activity.lorvavia.enableuser.LorvaViaEnableUserActivity;
import atws.activity.lorvavia.enableuser.LorvaViaRecoveryActivity;
import atws.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity;
import atws.impact.account.AccountMetricsBottomSheetDialogFragment;
import atws.activity.account.AccountActivity;
import atws.shared.ui.NavMenuAdapterBase;
import atws.shared.util.BaseUIUtil;

import control.ServiceLocator;
import control.ControlRegistry;

import lorvavia.LorvaViaCodeIntents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import melneno.RestWebAppName;

import links.VideoLinkCallback;

/**
 * Navigation drawer menu. Handles both TWS and IMPACT menu items.
 */
public abstract class NavMenuBase extends NavMenuHandler {
    /**
     * Assigned in setupDrawer, which runs from the constructor, so subclass code sees it set once
     * construction is done.
     */
    public RecyclerView recyclerView;
    public NavMenuItemsAdapter adapter;
    /**
     * True only while buildItems runs createMenuItems; the ads callback reads it to choose between
     * appending to the list being built and requesting a full rebuild.
     */
    public boolean building;

    public View contentView;

    /**
     * Keeps applyInsets from widening the drawer content again when insets are delivered more than
     * once.
     */
    public Boolean leftInsetApplied = false;

    /**
     * Root of the drawer, inflated with no parent in the constructor; all open, close and listener
     * calls go through it.
     */
    public final DrawerLayout drawerLayout;

    public NavMenuBase(View mainLayout, BaseActivity activity) {
        this(mainLayout, activity, null);
    }

    /**
     * getLayoutResId and, through setupDrawer, createMenuItems both run here, before any subclass
     * constructor body or field initializer, so overrides must not rely on state the subclass sets
     * up in its constructor.
     */
    public NavMenuBase(View mainLayout, BaseActivity activity, ViewGroup.LayoutParams params) {
        super(activity, true);
        drawerLayout = (DrawerLayout) activity.getLayoutInflater().inflate(getLayoutResId(), null);
        attachView(mainLayout, activity, params);
    }

    /**
     * Puts the host view into the drawer's frame, using the given params when they are supplied,
     * then sets up the list, adapter and drawer listener.
     */
    public final void attachView(View mainLayout, BaseActivity activity, ViewGroup.LayoutParams params) {
        FrameLayout frameLayout = drawerLayout.findViewById(R.id.navigationDrawerFrame);
        if (params != null) {
            frameLayout.addView(mainLayout, params);
        } else {
            frameLayout.addView(mainLayout);
        }
        setupDrawer(activity);
    }

    public void addDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        drawerLayout.addDrawerListener(drawerListener);
    }

    public void openDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Close navmenu if it is open.
     */
    public void closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * The title is resolved from the resource when the item is built, so the text stays fixed
     * until the next rebuild.
     */
    public ExpandableMenuItem createExpandableItem(int title) {
        return createItem(NavMenuItem.Type.EXPANDABLE, ResourceStrings.getString(title));
    }

    /**
     * Rebuilds the whole item list as a refresh rather than closing anything, and does nothing
     * before the adapter exists. RecyclerView does not allow adapter data to change during a
     * layout pass, so in that case the rebuild is posted to run afterwards through reloadItems,
     * which does the same work.
     */
    @Override
    public void dismiss() {
        if (adapter != null) {
            if (!recyclerView.isComputingLayout()) {
                adapter.setItems(buildItems(activity, true));
            } else {
                recyclerView.post(this::reloadItems);
            }
        }
    }

    public final ExpandableMenuItem createExpandedItem() {
        return createTypedItem(NavMenuItem.Type.EXPANDED);
    }

    public final ExpandableMenuItem createTypedItem(NavMenuItem.Type type) {
        return createItem(type, null);
    }

    /**
     * Section headers and expanded link groups are built from placeholder data in which every
     * argument is null except one fixed string.
     */
    public final ExpandableMenuItem createItem(NavMenuItem.Type type, String title) {
        NavMenuItemData data = new NavMenuItemData(title, null, null, null, null,
                null, null, "NULL", null, null);
        return new ExpandableMenuItem(type, data);
    }

    @Override
    public boolean isNavItemSupported(String navItem) {
        return false;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public abstract void scrollToDebitCard();

    /**
     * Does nothing for a null item or one the adapter cannot find. Otherwise it scrolls to the
     * row, expands it if it is collapsed, then scrolls on to the last child row at pos plus the
     * child count. For example, row 5 with 3 children targets row 8. That row's background flashes
     * on the first scroll event that finds its view holder bound.
     */
    public void scrollToItem(final NavMenuItem item) {
        if (item != null) {
            final int pos = adapter.findPosition(item);
            if (pos != RecyclerView.NO_POSITION) {
                recyclerView.smoothScrollToPosition(pos);
                if (!adapter.isExpandedAt(pos)) {
                    adapter.expandAt(pos);
                }
                // scroll to the last child of the expanded item and flash it once visible
                final int target = pos + item.getChildCount();
                // The listener is registered before the second scroll starts, so the scroll events
                // of that scroll reach it. It removes itself right after the flash, so the flash
                // happens only once.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(target);
                        if (holder != null) {
                            flashBackground(holder.itemView);
                            rv.removeOnScrollListener(this);
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Do nothing
                    }
                });
                recyclerView.smoothScrollToPosition(target);
            }
        }
    }

    public abstract void scrollToTransfers();

    public abstract void scrollToTwoFactor();

    /**
     * Brackets createMenuItems with the building flag, so work that finishes during the build,
     * such as the ads lookup, can add to this list directly.
     */
    public List buildItems(Activity activity, boolean isRefresh) {
        building = true;
        final List items = createMenuItems(activity, isRefresh);
        building = false;
        return items;
    }

    public abstract List createMenuItems(Activity activity, boolean isRefresh);

    public final void setupDrawer(final BaseActivity activity) {
        contentView = drawerLayout.findViewById(R.id.content_view);

        recyclerView = contentView.findViewById(R.id.menuRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
        adapter = new NavMenuItemsAdapter(inflater, activity, this);
        // The first list comes from a non-refresh build (isRefresh false); later rebuilds through
        // dismiss and reloadItems pass true.
        adapter.setItems(buildItems(activity, false));
        // Routes adapter events. Plain entry taps go through navigateWhenReady, URLs open after
        // the drawer closes, and the two-factor and summary buttons go to their own handlers.
        adapter.setListener2(new NavMenuItemsAdapter.NavMenuCallbacks() {
            @Override
            public void onMenuItemClick(Object item) {
                navigateWhenReady((NavMenuItemData) item);
            }

            @Override
            public void openUrl(String url) {
                // Turning off state saving keeps the drawer's open state from being restored when
                // the activity is recreated, so it is not open again on return.
                drawerLayout.setSaveEnabled(false);
                closeDrawerIfOpen();
                BaseClient.instance().openUrl(activity, url);
            }

            @Override
            public void onTwoFactorAction(MenuItemTwoFactorHolder.Action action) {
                handleTwoFactorAction(action);
            }

            @Override
            public void onSummaryActionClick() {
                showAccountMetrics();
            }
        });
        adapter.setItemClickHandler(this::onMenuItemClicked);

        recyclerView.setAdapter(adapter);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            // Makes the menu rebind once per opening: it is cleared on the first slide of the
            // drawer panel and set again when that panel closes.
            public boolean refreshPending = true;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Comparing with contentView ignores slides of any other drawer view in the
                // layout.
                if (drawerView.equals(contentView) && refreshPending) {
                    notifyMenuChanged();
                    refreshPending = false;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Account selectors refresh on every close of any drawer view, but only the close
                // of contentView re-arms the slide refresh.
                adapter.refreshAllAccountSelectors();
                if (drawerView.equals(contentView)) {
                    refreshPending = true;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                BaseUIUtil.hideSoftKeyboardForView(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Runs on every state change (idle, dragging, settling), so rows rebind several
                // times during one open or close.
                adapter.rebindItems();
            }
        });

        // Subclass hook called last, once the adapter is attached and the listener is registered.
        onMenuViewReady(activity, recyclerView);
    }

    /**
     * Only the listed types are handled; any other type falls through the switch with no action.
     * The debit card, account summary and two-factor screens get the "no_collapse" extra, and the
     * account summary also asks to open in root.
     */
    public final void onMenuItemClicked(NavMenuAdapterBase menuAdapter, NavMenuItem item, View view) {
        switch (item.getType()) {
            case BASIC_IMPACT:
            case CARBON_OFFSETS:
                navigateWhenReady(((BasicNavMenuItem) item).getHolder());
                break;
            case DEBIT_CARD: {
                DebitCardMenuItem card = (DebitCardMenuItem) item;
                Intent intent = LorvaViaCardPreAuthActivity.createIntent(activity, card.getCardId());
                intent.putExtra("no_collapse", "true");
                navigateTo(null, intent);
                break;
            }
            case COMPLETE_APPLICATION:
                openApplication();
                break;
            case IMPACT_ACCOUNT_SUMMARY: {
                Intent intent = BaseUIUtil.createIntent(activity, AccountActivity.class);
                intent.putExtra("no_collapse", "true");
                intent.putExtra("open_in_root", true);
                navigateTo(null, intent);
                break;
            }
            case TWO_FACTOR_IMPACT: {
                BasicNavMenuItem basicNavMenuItem = (BasicNavMenuItem) item;
                MenuItemTwoFactorHolder twoFactor = (MenuItemTwoFactorHolder) basicNavMenuItem.getHolder();
                handleTwoFactorAction(twoFactor.primaryAction());
                break;
            }
            case ACCOUNT_MENU_FORECAST_TRADER:
                ExpandableMenuItem expandableMenuItem = (ExpandableMenuItem) item;
                navigateWhenReady(expandableMenuItem.getData());
                break;
            case LOG_OUT:
                activity.showDialog(3);
                break;
        }
    }

    /**
     * Each supported action except ACTIVATE_VIA_SID builds an intent, tags it with "no_collapse"
     * and sends it through navigateTo. ACTIVATE_VIA_SID closes the drawer and opens help instead.
     * Any other value is logged by its ordinal and ignored, which the early returns keep from
     * reaching the shared intent code below.
     */
    private void handleTwoFactorAction(MenuItemTwoFactorHolder.Action action) {
        Intent intent;
        switch (action) {
            case ACTIVATE_VIA_SID:
                drawerLayout.setSaveEnabled(false);
                closeDrawerIfOpen();
                HelpLauncher.openHelp();
                return;
            case ADD_USER:
                intent = new Intent(activity, LorvaViaEnableUserActivity.class);
                break;
            case GENERATE_CODE:
                intent = LorvaViaCodeIntents.createIntent(activity);
                break;
            case RECOVER_COMMON:
                intent = LorvaViaRecoveryActivity.createIntent(activity, true);
                break;
            case RECOVER_UUID:
                intent = LorvaViaUuidRecoveryActivity.createIntent(activity, true);
                break;
            default:
                log.error("Unsupported action is clicked in TwoFactor section in NavMenu. action.ordinal() = " +
                        action.ordinal());
                return;
        }

        intent.putExtra("no_collapse", "true");
        navigateTo(null, intent);
    }

    /**
     * Only rebinds the rows already in the adapter. Rows that createMenuItems would add or drop
     * appear only after buildItems runs again, as in reloadItems or dismiss.
     */
    public void notifyMenuChanged() {
        adapter.notifyDataSetChanged();
    }

    public abstract int getLayoutResId();

    public void onMenuViewReady(Context context, RecyclerView menuView) {
        // no-op by default
    }

    /**
     * Turns off state saving and closes the drawer before the base class handles the navigation,
     * so the drawer is not open again on return.
     */
    @Override
    public void navigateTo(Class activityToRun, Intent intentToRun) {
        drawerLayout.setSaveEnabled(false);
        closeDrawerIfOpen();
        super.navigateTo(activityToRun, intentToRun);
    }

    public void refreshMenu() {
        notifyMenuChanged();
    }

    /** Opens the screen of a menu entry (a tap on it in the drawer). */
    public void openEntry(NavMenuItemData entry) {
        navigateWhenReady(entry);
    }

    public void openScreen(Class activityToRun, Intent intentToRun) {
        navigateTo(activityToRun, intentToRun);
    }

    /**
     * The dismissed banner's row leaves the menu. (openDetails: the banner's details page has no screen in this
     * program, so both buttons only dismiss.)
     */
    public void onDeprecationBannerClosed(NavMenuItem item, boolean openDetails) {
        // Nothing happens if the item is no longer in the adapter; otherwise only that position is
        // removed and notified, so the other rows are not rebound.
        int position = adapter.findPosition(item);
        if (position != RecyclerView.NO_POSITION) {
            adapter.getItems().remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void navigateWhenReady(NavMenuItemData item) {
        // Items with none of these targets set are ignored: the drawer stays open and the base
        // class is never called.
        if (item.getSsoServer() != null ||
                item.getTargetClass() != null ||
                item.getIntent() != null ||
                item.getLinksDescriptor() != null ||
                item.getAction() != null ||
                item.getHandler() != null ||
                item.getAction() != null) {
            drawerLayout.setSaveEnabled(false);
            closeDrawerIfOpen();
            super.navigateWhenReady(item);
        }
    }

    @Override
    public void showOrPostMessage(String message) {
        drawerLayout.setSaveEnabled(false);
        closeDrawerIfOpen();
        super.showOrPostMessage(message);
    }

    /**
     * Requests the ads manager links except in a simulated environment. The result is handled on
     * the main thread, and a failure is only logged. The items list passed in is the one from the
     * build that started the request.
     */
    public void loadAdsItems(final List<NavMenuItem> items) {
        if (!ControlRegistry.isSimulatedEnvironment()) {
            ServiceLocator.getLinkService()
                    .requestLinks(RestWebAppName.ADS_MANAGER, new VideoLinkCallback() {
                        @Override
                        public void onLoaded(final Map links) {
                            BaseUIUtil.runOnMainThread(() -> addAdsItems(links, items));
                        }

                        @Override
                        public void onFailure(String error) {
                            utils.Logger.error("TwsNavigationDrawer failed to load ads link data: " + error);
                        }

                        public final void addAdsItems(Map links, List<NavMenuItem> items) {
                            // Nothing is added unless the returned links hold data for the ads
                            // manager.
                            if (ServiceLocator.getLinkData(RestWebAppName.ADS_MANAGER, links) != null) {
                                // While a build is still running, the ADS row joins the list being
                                // built. Once the build has finished, a full rebuild is requested
                                // through dismiss instead.
                                if (building) {
                                    items.add(new ExpandableMenuItem(NavMenuItem.Type.ADS, null));
                                } else {
                                    dismiss();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onNavMenuShown() {
        // Recyclable items are cleared before the base class reacts to the menu being shown.
        adapter.clearRecyclableItems();
        super.onNavMenuShown();
    }

    /**
     * Collects the feedback entries present in the map in the fixed order FEEDBACK, IBOT_FEEDBACK,
     * BETA_FEEDBACK, skipping missing ones, and nests them in an expanded item under a
     * FEEDBACK_MOBILE header. For example, with only BETA_FEEDBACK present, the header holds one
     * entry. The FRIEND_REFERRAL row is added after the header whenever its key maps to an entry,
     * even when no header was added.
     */
    public void addFeedbackItems(Map<String, NavMenuItemData> predefinedSectionItems, List<NavMenuItem> items) {
        String[] feedbackIdsOrder = new String[]{"FEEDBACK", "IBOT_FEEDBACK", "BETA_FEEDBACK"};

        List<NavMenuItemData> feedbackList = new ArrayList<>(feedbackIdsOrder.length);
        for (String id : feedbackIdsOrder) {
            NavMenuItemData child = predefinedSectionItems.get(id);
            if (child != null) {
                feedbackList.add(child);
            }
        }

        ExpandableMenuItem feedbackExpandedSection = !feedbackList.isEmpty() ? createExpandedItem() : null;
        if (feedbackExpandedSection != null) {
            feedbackExpandedSection.subEntries().addAll(feedbackList);
        }

        NavMenuItemData friendReferralItem = predefinedSectionItems.get("FRIEND_REFERRAL");

        // -1 marks the header as absent; it follows directly from whether the expanded section was
        // created.
        int feedbackExpandedSectionHeaderId = feedbackExpandedSection != null ? R.string.FEEDBACK_MOBILE : -1;

        if (feedbackExpandedSectionHeaderId != -1) {
            ExpandableMenuItem feedbackSubSection = createExpandableItem(feedbackExpandedSectionHeaderId);
            feedbackSubSection.getChildren().add(feedbackExpandedSection);
            items.add(feedbackSubSection);
        }
        if (friendReferralItem != null) {
            items.add(new ExpandableMenuItem(NavMenuItem.Type.FRIEND_REFERRAL, friendReferralItem));
        }
    }

    public boolean addImpactItem(Map<String, MenuItemHolder> predefinedSectionItems, List<NavMenuItem> items, String key) {
        return addImpactItemOfType(predefinedSectionItems, items, key, null);
    }

    /**
     * Appends a row only when the key maps to a holder and reports whether it did, so callers can
     * fall back to another key. A null type uses the one-argument BasicNavMenuItem constructor.
     */
    public boolean addImpactItemOfType(Map<String, MenuItemHolder> predefinedSectionItems, List<NavMenuItem> items, String key, NavMenuItem.Type type) {
        MenuItemHolder menuItemHolder = predefinedSectionItems.get(key);
        if (menuItemHolder != null) {
            items.add(type == null ? new BasicNavMenuItem(menuItemHolder) : new BasicNavMenuItem(menuItemHolder, type));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false without adding anything when the key maps to nothing; TwsNavMenu uses this to
     * fall back from NEWS_VIDEO to PORTFOLIO_NEWS.
     */
    public boolean addBasicItem(Map<String, NavMenuItemData> predefinedSectionItems, List<NavMenuItem> items, String key) {
        NavMenuItemData basicItemData = predefinedSectionItems.get(key);
        if (basicItemData != null) {
            items.add(new ExpandableMenuItem(NavMenuItem.Type.BASIC_TWS, basicItemData));
            return true;
        } else {
            return false;
        }
    }

    public boolean addPendingTasksItem(Map<String, NavMenuItemData> predefinedSectionItems, List<NavMenuItem> items, String key) {
        // Unlike addBasicItem, this tests containsKey, so a key mapped to null still adds a row
        // with null data.
        if (predefinedSectionItems.containsKey(key)) {
            items.add(new ExpandableMenuItem(NavMenuItem.Type.PENDING_TASKS_OPEN_URL, predefinedSectionItems.get(key)));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gathers the entries for the given keys, in the order of keys, into one TOP_ACTIONS row, and
     * adds the row only if at least one key was present. Since containsKey is used, a key mapped
     * to null contributes a null action.
     */
    public void addTopActionsItem(Map<String, NavMenuItemData> predefinedSectionItems, List<NavMenuItem> items, String[] keys) {
        ExpandableMenuItem topActions = new ExpandableMenuItem(NavMenuItem.Type.TOP_ACTIONS, null);
        for (String key : keys) {
            if (predefinedSectionItems.containsKey(key)) {
                topActions.getActions().add(predefinedSectionItems.get(key));
            }
        }
        if (!topActions.getActions().isEmpty()) {
            items.add(topActions);
        }
    }

    /**
     * Builds a two-level section: a titled expandable header whose single child is an item of the
     * given type. The header is returned so callers can keep it as a scroll target, as TwsNavMenu
     * does for transfers.
     */
    public NavMenuItem addExpandedSection(List<NavMenuItem> items, int resId, NavMenuItem.Type type) {
        ExpandableMenuItem expSection = createExpandableItem(resId);
        ExpandableMenuItem expSectionLinks = createTypedItem(type);
        expSection.getChildren().add(expSectionLinks);
        items.add(expSection);
        return expSection;
    }

    /**
     * Unlike dismiss, this does not check for a layout pass, so it must not run during one;
     * dismiss posts it for that case.
     */
    public final void reloadItems() {
        adapter.setItems(buildItems(activity, true));
    }

    /** reloadItems' other name (the portfolio rebuilds the menu after its page editor closed). */
    public final void refreshItems() {
        reloadItems();
    }

    public void refreshItem(NavMenuItem item) {
        notifyItemRefreshed(item, null);
    }

    public void notifyItemRefreshed(NavMenuItem item, Unit payload) {
        // While RecyclerView is computing a layout, the refresh is dropped rather than deferred.
        if (!recyclerView.isComputingLayout()) {
            int position = adapter.findPosition(item);
            if (position != RecyclerView.NO_POSITION) {
                // A payload lets the bound holder update only part of the row; null rebinds the
                // whole row.
                if (payload != null) {
                    adapter.notifyItemChanged(position, payload);
                } else {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Animates the background to the theme's secondary selector colour at alpha 0x33 of 0xFF
     * (about 20 percent), then back once because of the single reverse repeat. Each leg lasts the
     * platform's long animation time. The start colour is the current colour when the background
     * is a plain ColorDrawable and transparent otherwise.
     */
    public final void flashBackground(View target) {
        int color = BaseUIUtil.getViewThemeColor(target, R.attr.mc_selector_secondary_states);
        final Drawable original = target.getBackground();
        int startColor = original instanceof ColorDrawable ? ((ColorDrawable) original).getColor() : Color.TRANSPARENT;
        ObjectAnimator animator = ObjectAnimator.ofArgb(target,
                "BackgroundColor",
                startColor,
                Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)));
        // Animating "BackgroundColor" replaces the background with a plain colour, so the original
        // drawable is put back when the animation ends.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setBackground(original);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(target.getResources().getInteger(android.R.integer.config_longAnimTime));
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    /**
     * Shown as a bottom sheet over the current screen; unlike the navigation paths, it leaves the
     * drawer as it is.
     */
    public final void showAccountMetrics() {
        AccountMetricsBottomSheetDialogFragment.newInstance()
                .show(activity.getSupportFragmentManager(), "Account Metrics");
    }

    public final void openApplication() {
        drawerLayout.setSaveEnabled(false);
        closeDrawerIfOpen();
        HelpLauncher.launch(activity);
    }

    /**
     * Lifecycle hooks that the host screen must call: pause closes the drawer, resume rebinds rows
     * without rebuilding them, and destroy unregisters listeners.
     */
    public void onPause() {
        closeDrawerIfOpen();
    }

    public void onResume() {
        refreshMenu();
    }

    public void onDestroy() {
        unregisterListeners();
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Sizes the top and bottom spacer views to the system bar insets and hides each one whose
     * inset is zero.
     */
    public void applyInsets(Insets insets) {
        View topContainer = contentView.findViewById(R.id.top_content_container);
        if (topContainer != null) {
            ViewGroup.LayoutParams params = topContainer.getLayoutParams();
            params.height = insets.top;
            topContainer.setLayoutParams(params);
            BaseUIUtil.setVisibleOrGone(topContainer, insets.top > 0);
        }

        View bottomContainer = contentView.findViewById(R.id.bottom_content_container);
        if (bottomContainer != null) {
            ViewGroup.LayoutParams params = bottomContainer.getLayoutParams();
            params.height = insets.bottom;
            bottomContainer.setLayoutParams(params);
            BaseUIUtil.setVisibleOrGone(bottomContainer, insets.bottom > 0);
        }

        // The width grows only the first time a positive left inset arrives. For example, a 300px
        // drawer with a 48px inset becomes 348px once and stays there on later calls.
        if (insets.left > 0 && !leftInsetApplied) {
            contentView.getLayoutParams().width += insets.left;
            leftInsetApplied = true;
        }

        // Side padding goes only on the leading edge: the left inset in left-to-right layouts and
        // the right inset in right-to-left ones.
        if (!BaseUIUtil.isRtl()) {
            recyclerView.setPadding(insets.left, insets.top, 0, insets.bottom);
        } else {
            recyclerView.setPadding(0, insets.top, insets.right, insets.bottom);
        }
    }
}
