/*
 * Hosts the portfolio pages in a ViewPager2 with a TabLayout strip and keeps the list of visible
 * pages, the latest counters and all listeners in a PortfolioContainerSubscription. The fragment
 * itself holds only the view objects, which initPager builds and clearRootView tears down. A
 * summary from PortfolioManager is moved to the main thread and stored in counters. The visible
 * pages are then recomputed, and the difference is sent to the adapter through DiffUtil before the
 * counter text is written onto the tabs. Navigation helpers turn page names into pager positions,
 * and the initial page comes from the arguments, then the persisted tab name, then POSITIONS, then
 * index zero.
 */
package atws.activity.portfolio;

import atws.app.R;
import account.InvestmentListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseFragment;
import atws.activity.main.RootContainerActivity;
import atws.activity.partitions.PartitionedPortfolioFragment;
import atws.activity.selectcontract.LightweightSearcher;
import atws.app.TwsApp;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.ui.AdvisorsDialog;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.IntentUtils;
import atws.shared.util.RequestCodes;

import app.orders.ui.Refreshable;
import app.portfolio.rows.SubscriptionModel;
import resources.ResourceStrings;
import storage.ShownPages;
import common.StringUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONException;

import control.ControlRegistry;
import portfolio.PortfolioListener;
import portfolio.PortfolioSummary;
import portfolio.PortfolioManager;

/**
 * Subclasses supply the concrete subscription type; every page lookup here goes through that
 * subscription's visible list, so the pager, adapter and tabs all agree on one ordering.
 */
public abstract class BasePortfolioContainerFragment<SubscT extends BasePortfolioContainerFragment.PortfolioContainerSubscription>
        extends BaseFragment<SubscT>
        implements RootContainerActivity.ContainerFragment, PortfolioPageChecker, Refreshable
{

    /**
     * Called once per initPager to build the strategy that the TabLayoutMediator uses to configure
     * each tab as it is created.
     */
    public abstract TabLayoutMediator.TabConfigurationStrategy createTabConfigurationStrategy();
    /**
     * Called on every initPager; the previous callback is unregistered before this one is
     * registered, so each view creation should get a fresh instance.
     */
    public abstract ViewPager2.OnPageChangeCallback createPageChangeCallback();
    /**
     * The inflated layout must contain views with the ids tabs and pager, because initPager looks
     * them up with requireViewById, which throws when an id is absent.
     */
    public abstract int getLayoutId5();

    /**
     * This is an abstract FragmentSubscription class that extends BaseSubscription and provides functionality
     * for managing a portfolio container.
     */
    public static abstract class PortfolioContainerSubscription extends BaseSubscription {
        /**
         * Holds PortfolioPages in display order. reloadVisiblePages replaces the whole list rather
         * than changing it in place, which is what lets computePagesDiff keep a valid snapshot of
         * the old state.
         */
        public List visiblePages = new ArrayList();
        /**
         * Bound to refreshTabs in the constructor; it is added to RecurringInvestmentManager on
         * fragment attach and removed on detach.
         */
        public final InvestmentListener recurringInvestmentListener;
        /**
         * Latest summary, or null before the first one and after an account change; isPageVisible
         * reads it to decide whether OPTIONS is shown.
         */
        public PortfolioSummary.Summary counters;

        /**
         * Monitors closing of Edit Portfolio Pages dialog
         */
        public final BroadcastReceiver editorClosedReceiver;

        /**
         * Marker of closed Edit Portfolio Pages dialog.
         */
        public final AtomicBoolean editorClosedFlag = new AtomicBoolean(false);

        /**
         * Filter applied to the pages when the visible pages are reloaded.
         */
        public final Predicate<PortfolioPages> pageFilter = this::isPageVisible;

        /**
         * Stores received summaries and refreshes the tabs and their counters on the main thread.
         */
        public final PortfolioListener portfolioListener = new PortfolioListener() {
            // Summaries may arrive on any thread; all handling is posted to the main thread so
            // that counters and the tab views are touched from one thread only.
            @Override public void onSummary( PortfolioSummary.Summary summary ) {
                scheduleSummary( summary );
            }

            public final void scheduleSummary( final PortfolioSummary.Summary summary ) {
                BaseUIUtil.runOnMainThread( () -> applySummary( summary ) );
            }

            // Order matters: counters is stored first, so that refreshTabTitles →
            // dispatchPageUpdates → reloadVisiblePages → isPageVisible sees the new options text.
            // updateCounters then writes text onto tabs at their new positions. For example, the
            // first summary with non-empty options text inserts the OPTIONS tab and then gives it
            // that text.
            public final void applySummary( PortfolioSummary.Summary summary ) {
                counters = summary;
                refreshTabTitles();
                updateCounters( summary );
            }

            // Applying a null summary clears counters, so OPTIONS drops out unless it was already
            // recorded as shown, and updateCounters writes empty counter text to every allowed tab
            // that is visible.
            @Override
            public void onAccountChanged( String id ) {
                scheduleSummary( null );
            }
        };

        /**
         * Pages which are remembered once they have been shown.
         */
        public static final List TRACKED_SHOWN_PAGES = SingleItemLists.of( PortfolioPages.OPTIONS );

        /**
         * Marks the given PortfolioPages object as shown in the ShownPages collection
         * if it is present in the TRACKED_SHOWN_PAGES collection.
         *
         * @param page The PortfolioPages object to mark as shown
         */
        public static void markPageShown( PortfolioPages page ) {
            // The storage key must match the one that isPageVisible reads, or pages recorded as
            // shown would not stay visible.
            if( TRACKED_SHOWN_PAGES.contains( page ) ) {
                ShownPages.of( "SHOWN_PAGES_OF_PORTFOLIO" ).add( page.symbol() );
            }
        }

        /**
         * The recurring-investment callback may fire off the main thread, so the refresh is posted
         * rather than run directly.
         */
        private void refreshTabs() {
            BaseUIUtil.runOnMainThread( this::refreshTabTitles );
        }

        /**
         * Empty hook kept for subclasses.
         */
        public void onFirstStart() {

        }

        /**
         * Registers the editor-closed receiver and the portfolio listener.
         */
        public PortfolioContainerSubscription( SubscriptionKey key ) {
            // The receiver is registered against the application context, not the fragment, so it
            // keeps working across fragment recreation; only onDispose unregisters it.
            super( key, true );
            LocalBroadcastManager.getInstance( TwsApp.getInstance().getApplicationContext() ).registerReceiver( editorClosedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive( Context context, Intent intent ) {
                    // Compares the action again even though the IntentFilter already restricts it;
                    // only this one action sets the flag.
                    if( StringUtils.equals( intent.getAction(), "PortfolioPagesEditorClosed" ) ) {
                        editorClosedFlag.set( true );
                    }
                }
            }, new IntentFilter( "PortfolioPagesEditorClosed" ) );

            // Assigned in the constructor because the field is final; this::refreshTabs needs the
            // instance, so it cannot be a field initializer on a static context.
            recurringInvestmentListener = this::refreshTabs;
            PortfolioManager.getInstance().register( portfolioListener );
        }

        public void onSaveState( Activity activity ) {

        }

        /**
         * The listeners are active only while a fragment is attached; summaries that arrive while
         * detached are not applied until a later one arrives.
         */
        @Override
        public void onFragmentAttached( ActivityCallbacks f ) {
            super.onFragmentAttached( f );
            PortfolioManager.getInstance().register( portfolioListener );
            RecurringInvestmentManager.get().addListener( recurringInvestmentListener );
        }

        @Override
        public void onActivityAttached( Activity activity ) {

        }

        @Override
        public void onFragmentDetached( ActivityCallbacks f ) {
            // The listeners are removed before the base detach runs, so no callback can reach a
            // fragment that is being detached.
            PortfolioManager.getInstance().removeListener( portfolioListener );
            RecurringInvestmentManager.get().removeListener( recurringInvestmentListener );
            super.onFragmentDetached( f );
        }

        @Override
        public void onDispose( ActivityCallbacks f ) {
            // Pairs with the registration in the constructor; after dispose, editor-closed
            // broadcasts no longer set the flag.
            LocalBroadcastManager.getInstance( TwsApp.getInstance().getApplicationContext() ).unregisterReceiver( editorClosedReceiver );
            super.onDispose( f );
        }

        public void onStopped() {

        }

        /**
         * Keeps the user's order from userOrderedSystemEnabledPages and drops pages that fail
         * pageFilter. The peek records OPTIONS as shown every time it passes, so once it has
         * appeared with options text it stays visible even after counters become null.
         */
        public void reloadVisiblePages() {
            visiblePages = PortfolioPages.userOrderedSystemEnabledPages()
                    .filter( pageFilter )
                    .peek( PortfolioContainerSubscription::markPageShown )
                    .collect( Collectors.toList() );
        }

        /**
         * Computes the difference between the old and new lists of portfolio pages and returns a pair containing the old list and the result of the difference calculation.
         *
         * @return A pair containing the old list of portfolio pages and the result of the difference calculation.
         */
        public Pair computePagesDiff() {
            // A copy is taken before reloadVisiblePages replaces the field; the DiffUtil callbacks
            // compare this snapshot against the new list.
            List oldList = new ArrayList( visiblePages );
            reloadVisiblePages();
            DiffUtil.Callback callback = new DiffUtil.Callback() {
                @Override public int getOldListSize() {
                    return oldList.size();
                }

                @Override public int getNewListSize() {
                    return visiblePages.size();
                }

                @Override
                public boolean areItemsTheSame( int oldItemPosition, int newItemPosition ) {
                    // Pages are compared by identity, and contents-same uses the same test, so
                    // unchanged pages produce no change events, only inserts, removals and moves.
                    // Example: [POSITIONS, ORDERS] → [POSITIONS, OPTIONS, ORDERS] yields one
                    // insert at position 1.
                    return oldList.get(oldItemPosition) == visiblePages.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame( int oldItemPosition, int newItemPosition ) {
                    return oldList.get(oldItemPosition) == visiblePages.get(newItemPosition);
                }
            };
            // The old list travels with the result because removal positions refer to the old
            // list; dispatchPageUpdates needs it to find the removed page.
            return new Pair<>( oldList, DiffUtil.calculateDiff( callback ) );
        }

        /**
         * Works only when the attached fragment is a portfolio container with a live host
         * activity; otherwise counters are kept and the pages are recomputed on a later call.
         */
        public void refreshTabTitles() {
            final ActivityCallbacks activityCallbacks = getAttachedFragment();
            if( activityCallbacks != null && activityCallbacks.getHostActivity() != null ) {
                if( activityCallbacks instanceof BasePortfolioContainerFragment ) {
                    ( (BasePortfolioContainerFragment )activityCallbacks ).dispatchPageUpdates();
                }
            }
        }

        /**
         * Checks whether a PortfolioPages object is visible based on certain conditions.
         *
         * @param page The PortfolioPages object to be checked.
         * @return true if the PortfolioPages object is visible, false otherwise.
         */
        public final boolean isPageVisible( PortfolioPages page ) {
            // Reads the field once, so the null check and the getOptionsText call see the same
            // summary even if counters is replaced in between.
            final PortfolioSummary.Summary pinnedCounters = counters;
            // Every page other than OPTIONS always passes. Example: OPTIONS not yet recorded as
            // shown and counters null → hidden; counters with options text "3" → visible.
            return page != PortfolioPages.OPTIONS
                    || ShownPages.of( "SHOWN_PAGES_OF_PORTFOLIO" ).contains( page.symbol() )
                    || (pinnedCounters != null && StringUtils.isNotEmpty( pinnedCounters.getOptionsText() ) );
        }

        /**
         * Writes counter text onto existing tabs without changing the page list; it returns early,
         * with a warning, when the container has no tab layout yet.
         */
        public final void updateCounters( PortfolioSummary.Summary summary ) {
            final ActivityCallbacks activityCallbacks = getAttachedFragment();
            if( activityCallbacks != null && activityCallbacks.getHostActivity() != null ) {
                if( activityCallbacks instanceof BasePortfolioContainerFragment ) {
                    boolean hasPageUpdates = false;
                    BasePortfolioContainerFragment container = (BasePortfolioContainerFragment)activityCallbacks;
                    TabLayout tabLayout = container.getTabLayout();
                    if( tabLayout == null ) {
                        getLogger().warning( ".updateCounters tab layout was not found" );
                        return;
                    }
                    // Iterates the allowed pages, not the visible ones; an allowed page that is
                    // not visible gets index -1 and is skipped.
                    for( Object object : getAllowedPages() ) {
                        PortfolioPages page = (PortfolioPages)object;
                        final int tabPosition = indexOfSymbol( page.symbol() );
                        if (tabPosition > -1) {
                            // Only TRADES, ORDERS and OPTIONS carry counters. Every other page,
                            // and every page when the summary is null, gets null here, which
                            // becomes an empty string before it reaches setPageTitle.
                            String countersText = null;
                            if( summary != null ) {
                                switch( page ) {
                                    case TRADES:
                                        countersText = summary.getTradesText();
                                        break;
                                    case ORDERS:
                                        countersText = summary.getOrdersText();
                                        break;
                                    case OPTIONS:
                                        countersText = summary.getOptionsText();
                                        break;
                                }
                            }
                            // The tab index is taken from the visible list, which matches the tab
                            // order only after dispatchPageUpdates has run; a missing tab is
                            // logged and skipped.
                            final TabLayout.Tab tab = tabLayout.getTabAt( tabPosition );
                            if (tab == null) {
                                getLogger().warning( ".updateCounters tab for index was not found. Index: " + tabPosition );
                                continue;
                            }
                            // The title before and after is compared so that the tab is reselected
                            // only when some text actually changed.
                            CharSequence prevTitle = tab.getText();
                            setPageTitle( page, tab, StringUtils.emptyIfNull( countersText ) );
                            if( !StringUtils.equalsSequence( prevTitle, tab.getText() ) ) {
                                hasPageUpdates = true;
                            }
                        }
                    }
                    if( hasPageUpdates ) {
                        // Done once after the loop rather than once per tab, so several changed
                        // titles cause a single reselection.
                        container.reselectCurrentTab();
                    }
                }
            }
        }

        /**
         * Finds the index of the portfolio page with the given symbol in the visible pages list.
         *
         * @param symbol the symbol of the portfolio page to search for
         * @return the index of the portfolio page with the given symbol, or -1 if not found
         */
        public int indexOfSymbol( String symbol ) {
            // Linear search by symbol that returns the first match; callers treat -1 as "not
            // visible".
            List pages = getVisiblePagesList();
            for( int index = 0; index < pages.size(); index++ ) {
                PortfolioPages page = (PortfolioPages)pages.get( index );
                if( StringUtils.equals( page.symbol(), symbol ) ) {
                    return index;
                }
            }
            return -1;
        }

        /**
         * Receives an empty string rather than null when there is no counter for the page.
         */
        public abstract void setPageTitle( PortfolioPages page, TabLayout.Tab t, String counters );

        public List getVisiblePagesList() {
            // Wraps the current list; because reloadVisiblePages replaces the field, a view
            // obtained earlier keeps showing the old pages.
            return Collections.unmodifiableList( visiblePages );
        }

        /**
         * The pages that updateCounters may write text to; entries are cast to PortfolioPages.
         */
        public abstract List getAllowedPages();

        public AtomicBoolean getEditorClosedFlag() {
            return editorClosedFlag;
        }

    }

    /**
     * Null until initPager has run.
     */
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * The view fields are assigned together at the end of initPager. clearRootView nulls mediator,
     * pageChangeCallback and adapter, but leaves tabLayout and pager set.
     */
    public TabLayout tabLayout;
    public ViewPager2 pager;
    public TabLayoutMediator mediator;
    public PageAdapter adapter;
    public ViewPager2.OnPageChangeCallback pageChangeCallback;

    public PageAdapter getPagerAdapter() {
        return adapter;
    }

    /**
     * Selecting the tab that is already selected makes TabLayout report a reselection to its
     * listeners, which follows a title change.
     */
    public void reselectCurrentTab() {
        TabLayout tabLayout = this.tabLayout;
        if( tabLayout != null ) {
            TabLayout.Tab tab = tabLayout.getTabAt( tabLayout.getSelectedTabPosition() );
            this.tabLayout.selectTab( tab );
        }
    }

    /**
     * Recomputes the visible pages and forwards the difference to the adapter as fine-grained
     * notifications, so surviving page fragments are not recreated. When there is no adapter yet,
     * only the tab visibility is updated.
     */
    public void dispatchPageUpdates() {
        if( adapter != null ) {
            final Pair pair = ((PortfolioContainerSubscription)getOrCreateSubscription2()).computePagesDiff();
            final List visiblePages = (List)pair.first;
            DiffUtil.DiffResult diff = (DiffUtil.DiffResult)pair.second;
            diff.dispatchUpdatesTo( new ListUpdateCallback() {
                @Override
                public void onInserted( int position, int count ) {
                    adapter.notifyItemRangeInserted( position, count );
                }

                @Override
                public void onRemoved( int position, int count ) {
                    // Removal positions refer to the old snapshot, so the page is looked up there.
                    // Its fragment, found by FragmentStateAdapter's "f" + itemId tag, has its
                    // subscription deactivated before the adapter drops it.
                    final PortfolioPages page = getPageFromList( position, visiblePages );
                    Fragment currentFragment = getChildFragmentManager().findFragmentByTag( "f" + page.itemId() );
                    if( currentFragment instanceof ActivityCallbacks ) {
                        BaseSubscription subscription = ((ActivityCallbacks)currentFragment).getSubscription4();
                        if( subscription != null ) {
                            subscription.setActive( false );
                        }
                    }
                    adapter.notifyItemRangeRemoved( position, count );
                }

                @Override
                public void onMoved( int fromPosition, int toPosition ) {
                    adapter.notifyItemMoved( fromPosition, toPosition );
                }

                @Override
                public void onChanged( int position, int count, Object payload ) {
                    adapter.notifyItemRangeChanged( position, count, payload );
                }
            } );
        }
        // Runs even without an adapter, so the tab strip's visibility always tracks the current
        // page count.
        updateTabLayoutVisibility();
    }

    /**
     * Returns false when there is no subscription, so callers that switch pages do nothing in that
     * state.
     */
    public boolean hasMultiplePages() {
        final PortfolioContainerSubscription subscription = getSubscription4();
        return subscription != null && subscription.getVisiblePagesList().size() > 1;
    }

    public final void updateTabLayoutVisibility() {
        // The strip is hidden when there are fewer than two pages.
        BaseUIUtil.setVisibleOrGoneAll( hasMultiplePages(), tabLayout );
    }

    /**
     * Pages are computed before any view exists, so the adapter's first getItemCount and the
     * initial page lookup see a real list.
     */
    @Override
    public void onCreateGuarded2( Bundle savedInstanceState ) {
        ((PortfolioContainerSubscription)getOrCreateSubscription2()).reloadVisiblePages();
    }

    @Override
    public View createViewGuarded( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate( getLayoutId5(), container, false );
    }

    /**
     * The mediator is detached before the pager loses its adapter, and the callback is
     * unregistered so that a recreated view does not receive events from an old one; a missing
     * pager or callback is only logged.
     */
    @Override
    public void clearRootView() {
        if( mediator != null ) {
            mediator.detach();
            mediator = null;
        }
        if( pager != null ) {
            pager.setAdapter( null );
            if( pageChangeCallback != null ) {
                pager.unregisterOnPageChangeCallback( pageChangeCallback );
                pageChangeCallback = null;
            }
            else {
                getLogger().warning( ".onDestroyViewGuarded can't de-initialize page change listener." );
            }
        }
        else {
            getLogger().warning( ".onDestroyViewGuarded can't de-initialize pager." );
        }

        adapter = null;
        super.clearRootView();
    }

    /**
     * Re-applies the initial page after a restore, falling back to the persisted tab name once the
     * argument has been consumed.
     */
    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        setCurrentPage( getInitialPageIndex() );
    }

    /**
     * An inner class, so it reaches the container's subscription, adapter and persistence helpers
     * directly; subclasses provide the pages for which it broadcasts unsubscribe requests.
     */
    public abstract class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        public abstract List getPages();

        @Override
        public void onPageSelected( int position ) {
            if( ((PortfolioContainerSubscription)getOrCreateSubscription2()).getEditorClosedFlag().get() ) {
                return;
            }
            final PageAdapter pagerAdapter = getPagerAdapter();
            if( pagerAdapter != null ) {
                // Clears the new-page badge on first selection; notifyItemChanged makes the tab
                // mediator rebuild its tabs, so getPageIcon returns 0 for this position
                // afterwards.
                if( pagerAdapter.hasNewBadgeAt( position ) ) {
                    pagerAdapter.markBadgeShown( position );
                    pagerAdapter.notifyItemChanged( position );
                }
            }
            else {
                getLogger().warning( ".PageChangeListener.onPageSelected Error: pager adapter is absent" );
            }
            // getTitleOverride returns the symbol of the page now at the pager's current item, so
            // the last active fragment is stored with the selected page.
            final PersistentState storageApi = UserPersistentStorage.getStorageApi();
            if( storageApi != null ) {
                storageApi.setLastActiveFragmentExtra( getTitleOverride() );
            }
            else {
                getLogger().warning( ".PageChangeListener.onPageSelected can't persist fragment extra data. Storage is unavailable" );
            }
            try {
                final PortfolioPages page = getPageAt( position );
                String symbol = page.symbol();
                // This persisted name is what getInitialPageIndex and getCurrentPage fall back to
                // when there is no explicit page argument or no pager.
                PersistentSettings.instance.setPortfolioSelectedTabName( symbol );
                sendUnsubscribeRequest( page );
            }
            catch( ArrayIndexOutOfBoundsException ignored ) {
                getLogger().warning( ".PageChangeListener.onPageSelected can't persist select page. Page not found for index: " + position );
            }
        }

        /**
         * Broadcasts an unsubscribe request on behalf of the given page if it is one of the listed pages.
         */
        public final void sendUnsubscribeRequest( PortfolioPages page ) {
            // Only pages listed by getPages broadcast; receivers get the requesting page's symbol
            // in the extra.
            if( getPages().contains( page ) ) {
                final Intent intent = new Intent( "UNSUBSCRIBE_REQUESTED" );
                intent.putExtra( "UNSUBSCRIBE_REQUESTER", page.symbol() );
                LocalBroadcastManager.getInstance( TwsApp.getInstance() ).sendBroadcast( intent );
            }
        }
    }

    /**
     * Returns true only when there are at least two pages, the name maps to a visible page and the
     * pager exists. As a side effect it switches the pager to that page.
     */
    @Override
    public boolean isPageAvailable( PortfolioPageNames name, boolean display_warning ) {
        if( hasMultiplePages() ) {
            final PortfolioPages page = PortfolioPages.byPageName( name );
            if( page != null && isPageLoaded( page ) ) {
                return setCurrentPage( getPageIndex( page ) );
            }
            getLogger().warning( ".switchToPage can't switch to page '" + name + "'. Page is unknown or not loaded" );
        }
        return false;
    }

    @Override
    public void onViewCreatedGuarded( View view, Bundle savedInstanceState ) throws JSONException {
        // The pager is built only after the base class has set up the view.
        super.onViewCreatedGuarded( view, savedInstanceState );
        initPager( view );
    }

    @Override
    public String getTitleOverride() {
        // Returns null, with a warning, when there is no subscription, or when there is no pager
        // and the persisted tab is not visible.
        final PortfolioPages page = getCurrentPage();
        if( page != null ) {
            return page.symbol();
        }
        getLogger().warning( ".extraDataForPersistent can't determine selected page" );
        return null;
    }

    @Override
    public boolean isLoading() {
        // Goes through isPageAvailable, so a visible OPTIONS page also becomes the current page.
        return isPageAvailable( PortfolioPageNames.OPTIONS, true );
    }

    @Override
    public boolean onPrepareActivity( FragmentActivity activity, Bundle arguments ) {
        // The arguments are stored first so that getInitialPageIndex can read the requested page
        // name; without a pager, setCurrentPage only logs a warning.
        setArguments( arguments );
        setCurrentPage( getInitialPageIndex() );
        return true;
    }

    @Override
    public boolean handleActivityEvent( final Activity activity ) {
        // The chosen text comes back through onActivityResultHandled under
        // RequestCodes.PORTFOLIO_SEARCH.
        activity.startActivityForResult(
                IntentUtils.createSearchIntent( activity,
                        ResourceStrings.getString( 2132083905 ),
                        LightweightSearcher.SearchMode.PORTFOLIO ),
                RequestCodes.PORTFOLIO_SEARCH );
        return true;
    }

    /**
     * Fallback chain: requested page argument, then persisted tab name, then POSITIONS, then 0.
     * Example: an argument naming a hidden OPTIONS page gives -1, the persisted "ORDERS" gives 1,
     * and the result is 1.
     */
    public final int getInitialPageIndex() {
        Bundle arguments = getArguments();
        PortfolioContainerSubscription subscription = getSubscription4();
        int pageIndex = -1;
        if( arguments != null && subscription != null ) {
            final String pageTitle = arguments.getString( "atws.activity.tabbed.page.name" );
            if( pageTitle != null ) {
                pageIndex = subscription.indexOfSymbol(pageTitle);
                // The argument is consumed, so later calls such as onRestoreHook fall back to the
                // persisted tab instead of forcing the requested page again.
                arguments.remove( "atws.activity.tabbed.page.name" );
            }
        }
        if( pageIndex == -1 ) {
            final String pageTitle = PersistentSettings.instance.getPortfolioSelectedTabName();
            if( StringUtils.isNotEmpty( pageTitle ) && subscription != null ) {
                pageIndex = subscription.indexOfSymbol(pageTitle);
            }
        }
        if( pageIndex == -1 && subscription != null ) {
            pageIndex = subscription.indexOfSymbol(PortfolioPages.POSITIONS.symbol());
        }
        // Covers both a missing subscription and no matching page, so the pager always gets a
        // non-negative index.
        if( pageIndex < 0 ) {
            pageIndex = 0;
            getLogger().info( ".setCurrentPage default value (0) was set for current page" );
        }
        return pageIndex;
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString( 2132085390 );
    }

    /**
     * The current page fragment gets the first chance to build the dialog; only when it returns
     * null are dialog id 107 and the base class tried.
     */
    @Override
    public Dialog createDialog( int dialogId, Bundle bundle, Activity activity ) {
        if( pager != null ) {
            Fragment currentFragment = getFragmentAt(pager.getCurrentItem());
            if( currentFragment instanceof ActivityCallbacks ) {
                Dialog dialog = ((ActivityCallbacks)currentFragment).createDialog( dialogId, bundle, activity );
                if( dialog != null ) {
                    return dialog;
                }
            }
        }
        if( dialogId == 107 ) {
            return AdvisorsDialog.create( getActivity(), bundle );
        }
        return super.createDialog( dialogId, bundle, activity );
    }

    @Override
    public void onActivityResultHandled( int requestCode, int resultCode, Intent data ) {
        // A search result is handled only on success with non-null data; a positions refresh
        // request is handled whatever the result code.
        if( resultCode == Activity.RESULT_OK && requestCode == RequestCodes.PORTFOLIO_SEARCH && data != null ) {
            String searchText = data.getStringExtra( "atws.selectcontract.local_search_text" );
            if( searchText != null ) {
                searchSymbolInPortfolio( searchText );
            }
        }
        else if( RequestCodes.POSITIONS_REFRESH == requestCode ) {
            refreshPositionsPage();
        }
        // Every child page fragment also receives the result, whether or not the container handled
        // it.
        for( Fragment fragment : getChildFragmentManager().getFragments() ) {
            if( fragment instanceof ActivityCallbacks ) {
                ((ActivityCallbacks)fragment).onActivityResultHandled( requestCode, resultCode, data );
            }
        }
    }

    /**
     * Scrolls PositionsFragment to the top when the positions page is the current page.
     */
    public final void refreshPositionsPage() {
        BasePortfolioFragment portfolioFragment = getPositionsFragment();
        if( portfolioFragment != null ) {
            if( PortfolioPages.POSITIONS.userEnabled() ) {
                // The scroll happens only when the positions page is the one on screen.
                if( pager != null && pager.getCurrentItem() == getPageIndex( PortfolioPages.POSITIONS ) ) {
                    portfolioFragment.scrollToStart();
                }
            }
        }
    }

    /**
     * Null when POSITIONS is not visible (getPageIndex would throw) and before the adapter exists.
     */
    public BasePortfolioFragment getPositionsFragment() {
        // The fragment may still be null when the adapter has not created it yet.
        return isPageLoaded( PortfolioPages.POSITIONS ) ? (BasePortfolioFragment)getFragmentAt( getPageIndex( PortfolioPages.POSITIONS ) ) : null;
    }

    /**
     * Switches to the positions page and passes the search text to its model.
     */
    public final void searchSymbolInPortfolio( final String searchText ) {
        // Without a pager or an enabled POSITIONS page, the search is only logged.
        if( PortfolioPages.POSITIONS.userEnabled() && pager != null ) {
            if( getPageAt( pager.getCurrentItem() ) != PortfolioPages.POSITIONS ) {
                // The positions page is made current first, so that its fragment exists and is on
                // screen before the search text is applied.
                setCurrentPage( getPageIndex( PortfolioPages.POSITIONS ) );
            }
            BasePortfolioFragment portfolioFragment = getPositionsFragment();
            // The two positions fragment types keep different models, so the search text is routed
            // to whichever model the current fragment holds.
            if( portfolioFragment instanceof PortfolioFragment ) {
                ((PortfolioTableModel)((PortfolioFragment)portfolioFragment).getModelHolder().get()).setSortField( searchText );
            }
            else if(portfolioFragment instanceof PartitionedPortfolioFragment ) {
                ((SubscriptionModel)((PartitionedPortfolioFragment)portfolioFragment).getModelHolder().get()).setSearchSymbol( searchText );
            }
        }
        else {
            getLogger().warning( ".searchSymbolInPortfolio can't show search results for symbol " + searchText
                    + " due POSITIONS tab disabled" );
        }
    }

    /**
     * Can run again on view recreation; it first removes the old callback and mediator from the
     * new pager, then builds a fresh adapter, callback and mediator.
     */
    public void initPager( View view ) {
        final TabLayout tabLayout = (TabLayout)view.requireViewById( R.id.tabs );
        final ViewPager2 pager = (ViewPager2)view.requireViewById( R.id.pager );
        ViewPager2.OnPageChangeCallback pageChangeCallback = this.pageChangeCallback;
        TabLayoutMediator mediator = this.mediator;
        // Swiping is disabled, so pages change only through tab taps or setCurrentPage.
        pager.setUserInputEnabled( false );

        if( pageChangeCallback != null ) {
            pager.unregisterOnPageChangeCallback( pageChangeCallback );
        }
        if( mediator != null ) {
            mediator.detach();
        }

        final PageAdapter pageAdapter = new PageAdapter( this );
        // Keeps every page fragment alive off screen; the limit uses the count at creation time
        // and is not updated when pages are inserted later.
        pager.setOffscreenPageLimit( pageAdapter.getItemCount() );
        pager.setAdapter( pageAdapter );

        pageChangeCallback = createPageChangeCallback();
        pager.registerOnPageChangeCallback( pageChangeCallback );

        // TabLayoutMediator builds one tab per adapter item and rebuilds the tabs when the adapter
        // reports changes.
        mediator = new TabLayoutMediator( tabLayout, pager, createTabConfigurationStrategy() );

        mediator.attach();

        // The fields are published only after the new objects are wired, so other methods never
        // see a half-built set.
        this.adapter = pageAdapter;
        this.mediator = mediator;
        this.pageChangeCallback = pageChangeCallback;
        this.tabLayout = tabLayout;
        this.pager = pager;
        // Forces the tabs and pages to rebind against the subscription's current list.
        adapter.notifyDataSetChanged();
        updateTabLayoutVisibility();
    }

    /**
     * Before the pager exists, the persisted tab name is used instead of the current item.
     */
    public PortfolioPages getCurrentPage() {
        if( getSubscription4() != null ) {
            if( pager != null ) {
                return BasePortfolioContainerFragment.this.getPageAt( pager.getCurrentItem() );
            }
            else {
                final String pageName = PersistentSettings.instance.getPortfolioSelectedTabName();
                int position = getSubscription4().indexOfSymbol(pageName);
                if( position > -1 ) {
                    return BasePortfolioContainerFragment.this.getPageAt( position );
                }
            }
        }
        return null;
    }

    public ViewPager2 getPager() {
        return pager;
    }

    /**
     * Finds the fragment by FragmentStateAdapter's "f" + itemId tag; returns null when there is no
     * adapter or the fragment has not been created yet.
     */
    public Fragment getFragmentAt( int position ) {
        if( position <0 ) {
            throw new IllegalArgumentException("Position can not be less zero");
        }
        if( adapter != null ) {
            if( position > adapter.getItemCount() ) {
                throw new IllegalArgumentException("Position is bigger than fragments quantity");
            }
            long fragmentId = adapter.getItemId( position );
            return getChildFragmentManager().findFragmentByTag( "f" + fragmentId );
        }
        return null;
    }

    /**
     * Determines if the specified page is loaded or not.
     *
     * @param page The specified page.
     * @return True if the page is loaded, false otherwise.
     */
    public boolean isPageLoaded( PortfolioPages page ) {
        // OPTIONS page is disappear on pages list if options counter not allowed
        final PortfolioContainerSubscription subscription = getSubscription4();
        // Also false without a subscription, which is what makes this a safe precheck for
        // getPageIndex.
        return subscription != null && subscription.getVisiblePagesList().contains( page );
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        // Only the positions page receives window focus changes.
        BasePortfolioFragment portfolioFragment = getPositionsFragment();
        if( portfolioFragment != null ) {
            portfolioFragment.onWindowFocusChanged( hasFocus );
        }
    }

    @Override
    public boolean canShowTransactionHistory( TransactionHistoryPageType pageType ) {
        final PortfolioPageNames page;
        // Page types without a portfolio page map to null and give false; the others go through
        // isPageAvailable, which also switches to that page.
        switch( pageType ) {

            case ORDERS:
                page = PortfolioPageNames.ORDERS;
                break;
            case TRADES:
                page = PortfolioPageNames.TRADES;
                break;
            case RECURRING:
                page = PortfolioPageNames.RECURRING;
                break;
            default:
                page = null;
                break;
        }
        if( page != null ) {
            return isPageAvailable( page, true );
        }
        return false;
    }

    public final boolean setCurrentPage( int position ) {
        if( pager != null ) {
            // The switch is immediate, without a smooth scroll animation.
            pager.setCurrentItem( position, false );
            return true;
        }else{
            getLogger().warning( ".setCurrentPage can't set page with index '" + position + "' due m_pager is null" );
        }
        return false;
    }

    /**
     * Throws IllegalStateException instead of returning null when there is no subscription or the
     * position is outside the visible list.
     */
    public PortfolioPages getPageAt( int position ) {
        PortfolioContainerSubscription subscription = getSubscription4();
        if( subscription != null ) {
            List pages = subscription.getVisiblePagesList();
            return getPageFromList( position, pages );
        }
        else {
            throw new IllegalStateException( "Can't find page for position: " + position + ". Subscription was not found" );
        }
    }

    public PortfolioPages getPageFromList( int position, List pages ) {
        // Valid positions are 0 to size − 1. Example: with three pages, position 3 throws
        // "Position to large".
        if( position < 0 ) {
            throw new IllegalStateException( "Index less than zero" );
        }
        else if( pages.size() <= position ) {
            throw new IllegalStateException( "Can't find page for position: " + position + ". Position to large" );
        }
        else {
            final PortfolioPages page = (PortfolioPages)pages.get( position );
            if( page != null ) {
                return page;
            }
            else {
                throw new IllegalStateException( "Found page for position: " + position + " is null" );
            }
        }
    }

    /**
     * Returns the position of the specified page.
     *
     * @param page to return the position for.
     *
     * @return position of the page.
     */
    public int getPageIndex( PortfolioPages page ) {
        final PortfolioContainerSubscription subscription = getSubscription4();
        if( subscription != null ) {
            // Throws instead of returning -1, so callers check isPageLoaded first, as
            // getPositionsFragment does.
            final int index = subscription.getVisiblePagesList().indexOf(page);
            if( index >= 0 ) {
                return index;
            }
            else {
                throw new IllegalStateException( "Page position was not found. Page: " + page );
            }
        }
        else {
            throw new IllegalStateException( "Can't find position for Page: " + page + ". Subscription was not found" );
        }
    }

    @Override
    public void refresh() {
        // Rebinds only the TRADES page and does nothing when TRADES is not visible.
        adapter.refreshPage(PortfolioPages.TRADES);
    }

    /**
     * This class extends the FragmentStateAdapter component available in the ViewPager2 library.
     * It provides a mechanism for managing fragments in a ViewPager2 implementation.
     */
    public class PageAdapter extends FragmentStateAdapter {

        /**
         * Stable ids come from PortfolioPages.itemId, so a page keeps its fragment and saved state
         * when other pages are inserted or removed.
         */
        public PageAdapter( Fragment fragment ) {
            super( fragment );
        }

        @Override
        public int getItemCount() {
            final PortfolioContainerSubscription subscription = getSubscription4();
            // Reports 1 when there is no subscription.
            return subscription != null ? subscription.getVisiblePagesList().size() : 1;
        }

        @Override
        public boolean containsItem( long itemId ) {
            // FragmentStateAdapter calls this together with getItemId to decide which existing
            // fragments survive a data change; ids of pages no longer visible return false, so
            // their fragments are removed.
            return ((PortfolioContainerSubscription)getOrCreateSubscription2()).getVisiblePagesList()
                    .stream()
                    .anyMatch( p -> matchesItemId( itemId, (PortfolioPages)p ) );
        }

        public static boolean matchesItemId( long itemId, PortfolioPages page ) {
            return page.itemId() == itemId;
        }

        @Override
        public long getItemId( int position ) {
            return getPageAt( position ).itemId();
        }

        /**
         * A new fragment is created for each page and receives that page's own arguments bundle.
         */
        @Override
        public Fragment createFragment( int position ) {
            final PortfolioPages page = getPageAt( position );
            Fragment fragment = page.createFragmentInstance();
            Bundle bundle = page.fragmentArguments();
            fragment.setArguments( bundle );
            return fragment;
        }

        public CharSequence getPageTitle( int position ) {
            return getPageAt( position ).title();
        }

        public CharSequence getPageDescription( int position ) {
            return getPageAt( position ).contentDescription();
        }

        public View.OnClickListener getPageClickListener( FragmentActivity activity, int position ) {
            final PortfolioPages page = getPageAt( position );
            // Only POSITIONS has its own tap action, which opens the portfolio search; other pages
            // return null, so dispatchClick falls back to the supplied listener.
            if( page == PortfolioPages.POSITIONS ) {
                return view -> openSearch( activity, view );
            }
            return null;
        }

        public final void openSearch(FragmentActivity activity, View view) {
            handleActivityEvent( activity );
        }

        public boolean hasNewBadgeAt(int position) {
            return getPageAt( position ).hasNewBadge();
        }

        public void markBadgeShown( int position ) {
            getPageAt( position ).markNewBadgeAsShown();
        }

        public void refreshPage( PortfolioPages portfolioPages ) {
            PortfolioContainerSubscription subscription = getSubscription4();
            if( subscription != null ) {
                int index = subscription.indexOfSymbol( portfolioPages.symbol() );
                if( index != -1 ) {
                    notifyItemChanged( index );
                }
            }
        }

        /**
         * When the page fragment is not created yet, a throwaway instance is made only to ask
         * whether it has a config menu.
         */
        public boolean hasConfigMenu( int position ) {
            Fragment fragment = getFragmentAt( position );
            if( fragment == null ) {
                final PortfolioPages page = getPageAt( position );
                fragment = page.createFragmentInstance();
            }

            if( fragment instanceof ConfigMenuListener ) {
                return ((ConfigMenuListener)fragment).hasConfigMenu();
            }

            return false;
        }

        public List getConfigMenuItems( int position ) {
            // Unlike hasConfigMenu, no throwaway fragment is made here, so a page that is not
            // created yet yields an empty list.
            Fragment fragment = getFragmentAt( position );

            if( fragment instanceof ConfigMenuListener ) {
                return ((ConfigMenuListener)fragment).getConfigMenuItems();
            }

            return new ArrayList();
        }

        /** A page that is new (its tab not shown yet) shows the new-page dot; the others no icon. */
        public int getPageIcon( int position ) {
            return hasNewBadgeAt( position ) ? R.drawable.ico_circle : 0;
        }

        /** The page's menu is the full bottom sheet: it has one and doesn't ask for the short list. */
        public boolean supportsBottomSheetConfigMenu( int position ) {
            Fragment fragment = getFragmentAt( position );
            // The fragment check is repeated because hasConfigMenu may have answered from a
            // throwaway instance while this position's real fragment is still null.
            return hasConfigMenu( position ) && !( fragment instanceof ConfigMenuListener && ((ConfigMenuListener)fragment).useSimpleMenu() );
        }

        public boolean isConfigMenuOpen( int pagePosition ) {
            // Returns false when the fragment is not created yet or has no config menu.
            Fragment fragment = getFragmentAt( pagePosition );
            if( fragment instanceof ConfigMenuListener ) {
                return ((ConfigMenuListener)fragment).isConfigMenuOpen();
            }
            return false;
        }
    }

    public View.OnClickListener wrapClickListener( View.OnClickListener onEditModeListener ) {
        // Wraps the given listener so that a page-specific tap action, when the current page has
        // one, replaces it.
        return (View.OnClickListener)view -> dispatchClick( onEditModeListener, view );
    }

    public final void dispatchClick( View.OnClickListener listener, View view ) {
        // Uses the adapter and pager directly, so it must run only after initPager and before
        // clearRootView.
        final View.OnClickListener onClickListener = adapter.getPageClickListener( getActivity(), pager.getCurrentItem() );
        if( onClickListener != null ) {
            onClickListener.onClick( view );
        }
        else {
            listener.onClick( view );
        }
    }

}
