/*
 * Android screen for one contract's details: a collapsing price header, an inline chart, a
 * scrolling column of configurable sections, per-partition PnL sections, trading buttons and an
 * overflow menu. onCreateGuarded builds the model and subscription, inflates the layout and
 * panels, adds the chart and sections, and subscribes the model with recordCallback. Each record
 * update is posted through updateRunnable to the UI thread. There onRecordUpdated refreshes the
 * model and pushes the record to the price panel, banner, chart and sections. The first pass waits
 * for InitialLayoutListener, which sizes the chart from measured views. onResumeGuarded compares
 * the stored section visibility with visibleSections and rebuilds on any change, while expanded
 * states are saved in onPause and restored on resume; programmatic scrolling lifts and restores
 * the scroll view's block on key 2L.
 */
package atws.activity.contractdetails2;

import app.performance.PerformanceDetailsWebViewWrapper;
import atws.app.R;
import app.attrs.AppContext;

import analytics.ContractAnalytics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.SecurityType;
import app.lorrevik.OrderTableActivityBase;
import app.navigation.ServiceLocator;
import app.orders.table.OrderRow;

import atws.activity.base.ActivityExtension;
import atws.activity.base.BaseActivity;
import atws.activity.base.RequestCodeHost;
import atws.activity.booktrader.BookTraderActivity;
import atws.activity.combo.OptionChainActivity;
import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.contractdetails.ButtonsPanel;
import atws.activity.contractdetails.ComboLegsQuotesActivity;
import atws.activity.contractdetails.ContractDetailsCallbacks;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails.ContractDetailsOrderBottomSheet;
import atws.activity.contractdetails.ContractPricePanel;
import atws.activity.contractdetails.JsMessageDialog;
import atws.shared.util.DeviceUtils;
import atws.shared.util.RecordUtils;
import atws.activity.contractdetails.PricePanelViewModel;
import atws.activity.contractdetails.TradingPermissions;
import atws.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionSection;
import atws.activity.futuredelivery.DeliveryIntentActivity;
import atws.activity.futurespread.FutureSpreadActivity;
import atws.activity.orders.OrderActionsViewModel;
import atws.activity.orders.PostTradeExperienceFragment;
import atws.activity.orders.posttrade.LorreVikAvailability;
import atws.activity.melneno.restapiwebapp.RestWebAppPanel;
import atws.activity.melneno.restapiwebapp.fundamentals.FundamentalsWebAppActivity;
import atws.activity.melneno.restapiwebapp.tradingview.TradingViewChartWebAppFragment;
import atws.app.TwsApp;
import atws.chart.FullScreenChartActivity;
import atws.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment;
import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.FragmentStateMask;
import app.orders.table.OrdersModel;
import orderlist.OrderRowAdapter;
import atws.shared.activity.configmenu.ConfigMenuController;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.chart.ChartAdapter;
import atws.shared.chart.ChartEventListener;
import atws.shared.chart.ChartSettingsDialog;
import atws.shared.chart.ChartTraderLine;
import atws.shared.chart.ChartTraderLineHandler;
import atws.shared.chart.ChartUIHelper;
import atws.shared.chart.ChartUtils;
import atws.shared.chart.ChartView;
import atws.shared.chart.XScroll;
import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.options.OptionsUtils;
import atws.shared.orders.swap.SwapBottomSheetDialogFragment;
import atws.shared.persistent.Config;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.SectionDescriptor;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.TwsCollapsingLayout;
import atws.shared.ui.component.FloatingButtonController;
import atws.shared.ui.component.LoginTypeWatermarkView;
import atws.shared.ui.component.NotificationBanner;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.TableAdapter;
import atws.shared.ui.tooltip.TextTooltip;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ContractUiUtils;
import atws.shared.util.IntentUtils;
import atws.shared.util.RequestCodes;
import atws.shared.util.ScreenMetrics;
import atws.shared.util.ThemeUtil;

import banner.TradingBannerController;
import banner.TradingBannerListener;

import chartlink.ChartHost;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import common.StringUtils;

import contractdetails.ContractDetailsData;

import control.ControlRegistry;
import control.ExtraFields;
import control.Features;
import control.ModifyOrderListener;
import control.Record;

import crypto.ContractClarificationOrigin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import columns.ActionBarConfig;
import columns.ColumnIds;

import orderrows.BaseOrderRow;

import orders.Order;
import orders.OrderTypeToken;

import org.json.JSONObject;

import portfolio.IndependentPartitions;
import portfolio.PartitionAllocation;
import portfolio.TagSet;
import portfolio.PortfolioUtils;
import portfolio.PositionUtils;

import pricealert.PriceAlertHelper;
import pricealert.PriceAlertHost;

import resources.ResourceStrings;

import research.ResearchSection;
import research.ResearchUtils;

import subscription.FieldsProvider;
import subscription.RecordCallback;

import tradeactions.TradeActionsListener;

import utils.Logger;
import utils.FeaturesHelper;
import common.ILogger;
import utils.TaggedLogger;

import app.webapps.IServerWebView;

/**
 * Serves as host for the chart, sections, banner, price alerts and trade actions through the
 * interfaces it implements. Most of those callbacks hand the current model record and details to
 * ActivityNavigator or to the subscription, so they need initModel to have run first.
 */
public class ContractDetailsActivity2 extends OrderTableActivityBase implements
        ChartCallbacks.Listener, ConfigMenuListener, TradingBannerListener, ContractDetailsHost, TradeActionsListener,
        PriceAlertHost, SectionWrapperListener, ChartHost, ContractDetailsCallbacks,
        atws.activity.contractdetails.ContractDetailsHost
{
    /**
     * Returns the subscription owned by the activity.
     */
    @Override
    public ContractDetailsSubscription getSubscription() {
        // Creates the subscription lazily. initModel runs first because the subscription is built
        // from the model's record. A retained subscription, kept across a configuration change, is
        // reused only when it matches that record; otherwise a new one is made.
        if( subscription == null ) {
            initModel();
            Record record = model.record();
            final ContractDetailsSubscription opt = (ContractDetailsSubscription)getRetainedSubscription();
            if( opt != null && opt.matches( record ) ) {
                subscription = opt;
            } else {
                // The anonymous subclass reads the chartMode field each time getChartMode is
                // called, so it sees the value initModel set rather than a value copied here.
                subscription = new ContractDetailsSubscription( this, record ) {
                    @Override
                    public ChartView.Mode getChartMode() {
                        return chartMode;
                    }
                };
            }
        }
        return subscription;
    }

    /**
     * Created in initPanels. The scroll listener installed by initScrollListener feeds it scroll
     * positions so it can hide the floating button.
     */
    private FloatingButtonController floatingButtonController;
    /**
     * Blocked and unblocked on key 2L. initSections, onPrepareDialog and the section show/hide
     * callbacks lift that block around their own scrolls and then put it back.
     */
    private XScroll scrollView;
    private static final ILogger LOG = new TaggedLogger( "ContractDetailsActivity2: " );
    /**
     * Quote columns the page requests on top of the model's default columns. They are merged into
     * ALL_FIELDS below.
     */
    private static final ActionBarConfig QUOTE_FIELDS = new ActionBarConfig(
            ColumnIds.SYMBOL,
            ColumnIds.LAST_PRICE,
            ColumnIds.BID_PRICE,
            ColumnIds.ASK_PRICE,
            ColumnIds.BID_SIZE,
            ColumnIds.ASK_SIZE,
            ColumnIds.HIGH,
            ColumnIds.LOW,
            ColumnIds.OPEN,
            ColumnIds.CLOSE,
            ColumnIds.CHANGE,
            ColumnIds.CHANGE_PERCENT,
            ColumnIds.VOLUME,
            ColumnIds.MARKET_STATUS,
            ColumnIds.EXCHANGE,
            ColumnIds.DELAYED_FLAG
    );
    /**
     * Base set for marketDataFields, which builds a new config from it on each call and adds its
     * feature-dependent columns to that new config rather than to this static one.
     */
    private static final ActionBarConfig ALL_FIELDS = new ActionBarConfig(
            ContractDetailsModel.DEFAULT_COLUMNS
    ).addAll( QUOTE_FIELDS );

    /**
     * Portfolio tags requested with every subscription; portfolioFields adds one more tag when
     * daily PnL is enabled.
     */
    private static final String[] PORTFOLIO_FIELDS = new String[]{"c", "cl", "cs", "fp", "p", "ap","fupl", "rpl", "mv", "a", "cb",};
    private ViewGroup rootView;
    private ContractDetailsSubscription subscription;
    private ChartAdapter chartAdapter;
    private PricePanelViewModel pricePanel;
    /**
     * One shared instance is posted by RecordListener for every update, so each record update ends
     * in updateFromRecord on the UI thread.
     */
    private final Runnable updateRunnable = () -> updateFromRecord();
    /**
     * Set by the first onNextPrevContract call and never cleared. Later calls return at once, so
     * repeated taps cannot start several screens while this one finishes.
     */
    private boolean navigating;

    /**
     * Map of section id to section wrapper.
     */
    private final Map sections = new LinkedHashMap();
    /**
     * Sections of the partitioned allocations.
     */
    private final Map partitionSections = new LinkedHashMap();

    /**
     * Built in initPanels and paused and resumed together with the activity.
     */
    private NotificationBanner notificationBanner;

    /**
     * Set once by InitialLayoutListener. onResumeGuarded resizes the chart only after it is true,
     * because sizes read before the first layout pass are not measured yet.
     */
    private boolean layoutDone;
    private TradingBannerController banner;
    /**
     * Null unless the related positions section was added in initSections; relatedPositions and
     * getTableAdapter then return null.
     */
    private RelatedPositionsSection relatedPositionsSection;
    private ViewGroup sectionsLayout;
    /**
     * Inflated only when the trade actions section is visible and the contract is not a combo.
     * While it is null, updatePartitionAllocations does nothing.
     */
    private ViewGroup partitionsLayout;
    /**
     * Partition to expand, taken from the intent. updatePartitionAllocations clears it once the
     * matching allocation arrives, so it takes effect only once.
     */
    private String expandedPartitionId;
    /**
     * True when ServiceLocator names this class as the default details screen; set in initModel.
     */
    private boolean defaultContractDetails;
    /**
     * Kept so updateTitle can pass each new title to the quote details section.
     */
    private QuoteDetailsSection quoteDetailsSection;
    private TextView titleView;
    /**
     * The full visibility map (shown and hidden entries) used by the last initSections. It is null
     * until the first build, and onResumeGuarded compares it with the stored map.
     */
    private Map visibleSections;
    private ButtonsPanel buttonsPanel;
    private FloatingActionButton floatingButton;
    /**
     * The maximize flag seen by the last updateChartSize. onResumeGuarded resizes again when the
     * stored flag has changed since then.
     */
    private boolean chartMaximized;
    private TwsCollapsingLayout collapsingLayout;
    private LoginTypeWatermarkView watermark;
    /**
     * Last measured header height. The header's layout listener resizes the chart only when this
     * differs from the new height.
     */
    private int headerHeight;

    /**
     * Written by onSectionShown and read by onSectionHidden, so the block lifted for a section's
     * change is applied again afterwards.
     */
    private boolean scrollBlocked;

    private ContractDetailsModel model;

    /**
     * Created in the constructor so fieldsProvider, subscribeModel and getDataProvider all use the
     * same instance.
     */
    private final RecordCallback recordCallback;
    private ContractClarificationUILogic clarificationLogic;
    /**
     * Set in initModel; tradingView only when a chart is allowed and useTradingView returns true,
     * otherwise chartTrader.
     */
    private ChartView.Mode chartMode;
    /**
     * Set in onAttachFragment when the TradingView chart fragment attaches; chartListener prefers
     * its listener over chartAdapter.
     */
    private TradingViewChartWebAppFragment tradingViewFragment;
    private TextView delayedLabel;

    public ContractDetailsActivity2() {
        // Builds the record listener here because the field is final and must exist before
        // onCreate subscribes the model.
        recordCallback = new RecordListener();
    }

    /**
     * Expanded states are restored before the record is passed on, so each section receives its
     * data already in its restored state.
     */
    public void restoreAndUpdateSections( Map wrappersMap ) {
        restoreExpandedSections( wrappersMap );
        updateSections( wrappersMap );
    }

    /**
     * Stores the ids of the expanded sections.
     */
    private void saveExpandedSections() {
        // Does nothing when there is no persistent storage. Ids already stored for sections not on
        // the page now are left as they are, so a hidden section keeps its expanded state for
        // later.
        PersistentState ps = UserPersistentStorage.instance();
        if( ps != null ) {

            LinkedHashSet<String> expandedSectionIds = ps.expandedSections();
            LinkedHashSet<String> expandedPartitionSectionIds = ps.expandedPartitionSections();

            for( BaseCdSectionWrapper wrp : (Collection<BaseCdSectionWrapper>)sections.values()  ) {
                boolean expanded = wrp.isExpanded();
                String sid = wrp.id();
                if(expanded) {
                    expandedSectionIds.add( sid );
                } else {
                    expandedSectionIds.remove( sid );
                }
            }

            // For partition sections an expanded id is removed and added again, which moves it to
            // the end of the LinkedHashSet's order; add alone would keep an existing id in its old
            // place. Example: set [a, b], section a expanded gives [b, a].
            for(BaseCdSectionWrapper wrp : (Collection<BaseCdSectionWrapper>)partitionSections.values()) {
                boolean expanded = wrp.isExpanded();
                String sid = wrp.id();
                if(expanded) {
                    expandedPartitionSectionIds.remove( sid );
                    expandedPartitionSectionIds.add( sid );
                } else {
                    expandedPartitionSectionIds.remove( sid );
                }
            }

            // Both sets are written back before save, so a single save stores the whole state.
            ps.setExpandedPartitionSections( expandedPartitionSectionIds );
            ps.setExpandedSections( expandedSectionIds );
            ps.save();
        }
    }

    /**
     * Restores the expanded state of the sections from the stored ids.
     *
     * @param wrappers won't be null.
     */
    private void restoreExpandedSections(Map wrappers ) {
        // Merges both stored sets and matches ids without regard to case, so a stored "News"
        // matches a section id "news". It only ever sets sections expanded; a section that is
        // already expanded is never collapsed here. The loop runs over a copy of the wrappers.
        PersistentState ps = UserPersistentStorage.instance();
        if( ps != null ) {
            Set allNames = new HashSet();
            allNames.addAll(ps.expandedSections());
            allNames.addAll(ps.expandedPartitionSections());
            for( BaseCdSectionWrapper wrp : new ArrayList<BaseCdSectionWrapper>( wrappers.values() ) ) {
                String sid = wrp.id();
                for(String name : (Set<String>) allNames) {
                    if (StringUtils.equalsIgnoreCase(name, sid)) {
                        // Restore it as expanded
                        wrp.setExpanded( true );
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onSectionShown(String sid, BaseCdSectionWrapper wrp, boolean notify) {
        // Remembers whether the scroll view was blocked on key 2L and lifts that block while the
        // section expands. onSectionHidden applies it again.
        scrollBlocked = scrollView.isBlocked( 2L );
        if( scrollBlocked ) {
            scrollView.unblock( 2L );
        }
    }

    /**
     * Opens the next or previous contract of the list the page was opened with.
     */
    private void onNextPrevContract( final int insertion ) {
        // insertion is +1 from onNextClick and -1 from onPrevClick. Without a stored list, or when
        // the current contract is not found in it, nothing opens.
        LOG.log( "onNextPrevContract(delta=" + insertion + ")" );
        if( navigating ) {
            return;
        }
        navigating = true;

        final Bundle extras = getIntent().getExtras();
        // The counter extra is the key under which the list of all contracts was stored;
        // Integer.MIN_VALUE is the default when the extra is missing.
        final ContractDetailsData[] allFullDetails = ContractUiUtils.getDetails( extras.getInt( "atws.intent.counter", Integer.MIN_VALUE ) );
        if( allFullDetails != null ) {
            int count = allFullDetails.length;
            Activity activity = this;
            for(int i = 0; i < count; i++) {
                // The current contract is found in the list by comparing contract description keys
                // with the model's details.
                if( allFullDetails[i].contractDescription().getKey().equals( model.details().contractDescription().getKey() ) ) {
                    // Adding count keeps the sum non-negative, because Java's % keeps the sign of
                    // the left operand. Example with 5 contracts: i=4 and +1 gives (4+1+5)%5=0,
                    // wrapping to the first; i=0 and -1 gives (0-1+5)%5=4, wrapping to the last.
                    int newIdx = (i + insertion + count) % count;
                    Intent intent = new Intent(activity, ServiceLocator.activities().contractDetails());
                    intent.putExtra("atws.contractdetails.data", allFullDetails[newIdx]);
                    // Stores the same array under a fresh request code so the next screen can
                    // navigate through the same list. This screen then finishes, so only one
                    // details screen remains.
                    int requestCode = RequestCodeHost.nextRequestCode();
                    ContractUiUtils.putDetails( requestCode, allFullDetails );
                    intent.putExtra("atws.intent.counter", requestCode);
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                }
            }
        }
    }

    @Override
    public PerformanceDetailsWebViewWrapper webViewWrapper(String sectionId) {
        // Looks only in the main sections, not the partition sections. It logs an error and
        // returns null when the id is missing or its wrapper is not a web app section.
        BaseCdSectionWrapper sectWrapper = (BaseCdSectionWrapper)sections.get( sectionId );
        if( sectWrapper instanceof WebAppCdSection ) {
            return ((WebAppCdSection)sectWrapper).getWebAppView();
        }
        Logger.logError( "ContractDetailsActivity2.webViewWrapper: wrong type for section with ID=" + sectionId );
        return null;
    }

    @Override
    public void updateChartSize() {
        // The chart takes the root view's full width and the height from defaultChartHeight. Both
        // the chart view and the root are asked to lay out again so the new size takes effect.
        if( chartAdapter != null )  {
            int width = rootView.getWidth();
            int defChartHeight = defaultChartHeight(width);
            LOG.log("updateChartSize() width=" + width + "; defChartHeight=" + defChartHeight + "; chartAdapter=" + chartAdapter);
            chartAdapter.setSize( width, defChartHeight );
            chartAdapter.getView().requestLayout();
            rootView.requestLayout();
        }

        // The maximize flag is recorded even without a chart adapter, so onResumeGuarded's
        // comparison stays current.
        chartMaximized = Config.INSTANCE.isChartMaximized();
        if( isChartVisible() && useTradingView() ) {
            View frame = rootView.findViewById( R.id.tradingview_chart_fragment_container );
            if( frame != null ) {
                resizeTradingViewFrame( frame );
            }
        }
    }

    @Override
    public ChartEventListener chartListener() {
        // Reads the fragment into a local once. It returns the fragment's listener when a
        // TradingView chart is attached, and chartAdapter otherwise, which can be null.
        TradingViewChartWebAppFragment fragment = tradingViewFragment;
        return fragment == null ? chartAdapter : fragment.chartListener();
    }

    /** Where the chart's events go (ChartScreenLogic.Callback's name for chartListener). */
    @Override
    public ChartEventListener getChartEventListener() {
        return chartListener();
    }

    /**
     * The available height is the root height minus the header, minus the floating button area
     * when trading is enabled or one control line otherwise, minus the watermark. When the chart
     * is not maximized, the result is capped at width*14/27 using integer division. Example: width
     * 1080 caps at 560, so an available 900 gives 560, or 900 when maximized.
     */
    private int defaultChartHeight( int width ) {
        boolean isMaximized = Config.INSTANCE.isChartMaximized();
        int result = rootView.getHeight() - collapsingLayout.findViewById( R.id.header ).getHeight() - ResourceStrings.dimensionPixels( isTradingEnabled() ? R.dimen.contractdetails2_fab_area_height : R.dimen.control_line_height );
        View banner =  watermark;
        result = result - ( banner == null ? 0 : banner.getHeight() );
        if( !isMaximized ) {
            result = Math.min( ( width * 14 ) / 27, result );
        }
        return result;
    }

    private void resizeTradingViewFrame( View frame ) {
        // Uses the same available height as defaultChartHeight but with no width cap, so the
        // TradingView frame fills all space below the header.
        int result = rootView.getHeight() - collapsingLayout.findViewById( R.id.header ).getHeight() - ResourceStrings.dimensionPixels(  isTradingEnabled() ? R.dimen.contractdetails2_fab_area_height : R.dimen.control_line_height );
        View banner =  watermark;
        result = result - ( banner == null ? 0 : banner.getHeight() );
        ViewGroup.LayoutParams lp = frame.getLayoutParams();
        lp.height = result;
        frame.setLayoutParams( lp );
    }

    public void showFullScreenChart( final boolean priceSelectMode ) {
        // Ignored while the activity is paused. Before launching, it clears the static frozen
        // state that onDestroy may have set, but only when this screen has a chart adapter.
        final FragmentStateMask cs = getLifecycleState();
        LOG.log("showFullScreenChart() priceSelectMode=" + priceSelectMode + "; states: " + cs);
        if( !cs.isPaused() ) {
            if( chartAdapter != null ) {
                ChartAdapter.setFrozen(false);
            }
            try {
                startActivity( FullScreenChartActivity.createIntent(this, priceSelectMode, ContractDetailsActivity2.this, model));
            } catch( PackageManager.NameNotFoundException e ) {
                LOG.severe("showFullScreenChart error: " + e, e);
            }
        } else {
            LOG.warning("ignored showFullScreenChart: ContractDetailsActivity is paused");
        }
    }

    @Override
    public boolean supportsChartMaximize() {
        return true;
    }

    private void onClosePositionClick() {
        // Closing a position from the overflow menu goes through openOrderEntry with side 'B' and
        // the boolean argument true, unlike buy(), which passes false.
        openOrderEntry('B', true, null);
    }

    private void showChartSettings() {
        // onCreateDialog builds dialog 40 only while a chart adapter exists, and onPrepareDialog
        // then scrolls the chart into view.
        showDialog( 40 ); // chart settings dialog
    }

    private boolean isChartAvailable() {
        return ChartUtils.isChartAllowed( getRecord() );
    }

    /**
     * Returns false here, so in this class chartMode is always chartTrader. The TradingView
     * branches below run only in a subclass that overrides this method.
     */
    protected boolean useTradingView() {
        return false;
    }

    private void initChart() {
        // When the chart is visible and TradingView is used, the fragment is added and the
        // built-in chart container is hidden. When the chart is visible otherwise, a ChartAdapter
        // is created in that container. When the chart is not visible, the container is hidden and
        // chartAdapter stays null.
        final boolean showTradingTab = isChartVisible();
        boolean useIb = false;
        if( showTradingTab && useTradingView() ) {
            TradingViewChartWebAppFragment.addChartFragment( getSupportFragmentManager(), model, rootView );
            useIb = true;
        }
        ViewGroup container = (ViewGroup)rootView.findViewById( R.id.ib_chart_layout );
        if( !useIb && showTradingTab ) {
            chartAdapter = createChartAdapter( container, false );
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Can return null when the related positions section is absent.
     */
    public RelatedPositionsTableModel relatedPositions() { return relatedPositionsSection == null ? null : relatedPositionsSection.relatedPositions(); }

    public RelatedPositionsTable getTableAdapter() { return relatedPositionsSection == null ? null : relatedPositionsSection.getTableAdapter(); }
    /**
     * True only for options, future options, warrants, structured products and futures, and only
     * when that type's isAvailable also holds.
     */
    private boolean showContractSummary() {
        SecurityType st = model.secType();
        return ((st == SecurityType.OPTION) || (st == SecurityType.FUTURE_OPTION) || (st == SecurityType.WARRANT || st == SecurityType.STRUCTURED_PRODUCT || st == SecurityType.FUTURE)) && st.isAvailable();
    }

    private void initSections( Contract contract ) {
        CommissionInfo cInfo;
        // The block on key 2L is lifted while views are added and the page is scrolled to the top,
        // then put back at the end only if it was set before.
        final boolean scrollWasBlocked = scrollView.isBlocked( 2L );
        scrollView.unblock( 2L );

        // Walks the visibility map in its key order, so sections are added in the stored order.
        // Entries set to false are skipped. The values are unboxed as Boolean, so each one must be
        // non-null.
        final Map visibleSectionIds = sectionVisibility();
        final Set<SectionDescriptor> sectionIds = visibleSectionIds.keySet();
        for (final SectionDescriptor id : sectionIds) {
            if (!(Boolean) visibleSectionIds.get( id )) {
                continue;
            }
            final Record rec = getRecord();
            if (StringUtils.areEqual(id, SectionDescriptor.STOCK_INFO)) {
                if(contract.isStock())
                    addSection(new StockInfoSection(sectionsLayout, this, contract));
            } else if (StringUtils.areEqual(id, SectionDescriptor.RESEARCH)) {
                // Research is added only for contracts that have not expired. It is started and
                // subscribed at once only when research data is already present; otherwise
                // onRecordUpdated starts it when the data first arrives.
                if (!rec.isExpired()) {
                    try {
                        final WebAppCdSection webSect =  new ResearchSection( sectionsLayout, this, contract);
                        addSection( webSect );
                        if( ResearchUtils.isAvailable( model.record().researchData() ) ) {
                            webSect.start();
                            subscription.subscribeResearch(this);
                        }
                    } catch (final Exception e) {
                        Logger.logException("Failed to initialize " + id.title(), e);
                    }
                }
            } else if( StringUtils.areEqual( id, SectionDescriptor.DIVIDENDS ) ) {
                final DividendsSection dividendsSection = new DividendsSection( sectionsLayout, this, contract );
                addSection( dividendsSection );
            } else if( StringUtils.areEqual( id, SectionDescriptor.MARKET_FLAGS ) ) {
                // Market flags appear only for types other than stock, bond, fund, option and
                // future.
                if( !contract.isStock() && !contract.isBond() && !contract.isFund() && !contract.isOption() && !contract.isFuture()) {
                    addSection( new MarketFlagsSection( sectionsLayout, this, contract ) );
                }
            } else if( StringUtils.areEqual( id, SectionDescriptor.KEY_STATISTICS ) ) {
                if(contract.isStock())
                    addSection( new KeyStatisticsSection( sectionsLayout, this, contract ) );
            } else if( StringUtils.areEqual( id, SectionDescriptor.TRADE_ACTIONS ) ) {
                if( model.secType() != SecurityType.COMBO) {
                    // The partition container is added to sectionsLayout at this point in the
                    // order, before the trade actions section, and is filled from the record's
                    // allocations right away.
                    partitionsLayout = (ViewGroup) getLayoutInflater().inflate( R.layout.related_positions_section_container, null );
                    sectionsLayout.addView( partitionsLayout );
                    initPartitionSections( partitionsLayout );
                    addSection( new TradeActionsSection( sectionsLayout, this, contract, true ) );
                }
            } else if( StringUtils.areEqual( id, SectionDescriptor.RELATED_POSITIONS ) ) {
                if( model.secType().supportsRelatedPositions()) {
                    relatedPositionsSection = new RelatedPositionsSection( this.sectionsLayout, this, contract );
                    addSection( relatedPositionsSection );
                }
            } else if( StringUtils.areEqual( id, SectionDescriptor.CONTRACT_SUMMARY ) ) {
                if( showContractSummary() ) {
                    // The trading class comes from the record's contract info, or an empty string
                    // when the record has none.
                    cInfo = rec.contractInfo();
                    addSection( new ContractSummarySection( sectionsLayout, this, contract, (cInfo != null ? cInfo.tradingClass() : "") ));
                }
            } else if( StringUtils.areEqual( id, SectionDescriptor.QUOTE_DETAILS ) ) {
                // Needs the quote details feature and a contract that has not expired. The section
                // is kept in a field so updateTitle can reach it.
                if (ControlRegistry.instance().features().quoteDetails() && !rec.isExpired()) {
                    quoteDetailsSection = new QuoteDetailsSection( this, sectionsLayout, contract );
                    addSection(quoteDetailsSection);
                }
            } else if( StringUtils.areEqual( id, SectionDescriptor.OPTION_SECTIONS ) ) {
                // Adds three option sections together, and only for options when the extended
                // sections feature is on.
                if(contract.isOption() && controlInstance().features().extendedSections()) {
                    addOptionSections( contract );
                }
            } else if( StringUtils.areEqual( id, SectionDescriptor.EMBEDDED_WEB ) ) {
                // Embedded web content appears only for futures with extended sections. It starts
                // immediately, and a failure is logged like the research case.
                if(contract.isFuture() && controlInstance().features().extendedSections()) {
                    try {
                        final WebAppCdSection webSect =  new IServerWebView( sectionsLayout, this, contract );
                        addSection( webSect );
                        webSect.start();
                        subscription.subscribeEmbeddedWeb();
                    } catch (final Exception e) {
                        Logger.logException("Failed to initialize " + id.title(), e);
                    }
                }
            } else if( StringUtils.areEqual( id, SectionDescriptor.ORDERS ) ) {
                addSection( new ContractDetailsOrdersSection( sectionsLayout, this, contract ) );
            } else if( StringUtils.areEqual( id, SectionDescriptor.FIN_LENS ) ) {
                addSection( new FinLensImpactCdSection( sectionsLayout, this, contract ) );
            } else {
                // Any other id must map to a known descriptor. Three ids get their own web section
                // classes; every other known id gets a generic RestWebAppPanel. Unknown ids, or
                // ids whose feature is off, are logged and skipped.
                final SectionDescriptor meta = SectionDescriptor.forId( id.id() );
                if( meta != null ) {
                    BaseCdSectionWrapper section;
                    if( id.id().equals( SectionDescriptor.idFor( "lasthot" ) ) ) {
                        section = new HotNewsWebAppSectionFactory( meta, sectionsLayout, this, contract, R.layout.regular_section_webapp_container);
                    } else if( id.id().equals( SectionDescriptor.idFor( "news" ) ) ) {
                        section = new NewsSubscriptionSection( meta, sectionsLayout, this, contract, R.layout.regular_section_webapp_container);
                    } else if( id.id().equals( SectionDescriptor.idFor( "calendar" ) ) ) {
                        section = new CalendarWebAppCdSection( meta, sectionsLayout, this, contract, R.layout.regular_section_webapp_container);
                    } else {
                        section = new RestWebAppPanel( meta, sectionsLayout, this, contract, R.layout.regular_section_webapp_container);
                    }
                    addSection( section );
                } else {
                    Logger.logWarning(String.format( "ContractDetailsActivity2.initSectionsUnknown Section ID= %s is unknown or feature is OFF", id ));
                }
            }
        }

        // Keeps the whole map, hidden entries included, because onResumeGuarded compares both keys
        // and values.
        visibleSections = visibleSectionIds;

        scrollView.scrollTo( 0, 0 );
        if( scrollWasBlocked ) {
            scrollView.block( 2L );
        }
        // Tells the subscription once all wrappers exist, after the scroll position and block are
        // settled.
        getSubscription().onSectionsInitialized( this );
    }

    private boolean tradingAllowed() { return model.isTradingEnabled(); }

    /**
     * Applies a record update to the page.
     */
    private void onRecordUpdated() {
        // The model is refreshed first, so every read below sees the same current record. Runs on
        // the UI thread for each update and once more from InitialLayoutListener after the first
        // layout.
        model.refresh();

        final Record rec = model.record();
        // When the record needs the alternate details screen, this screen hands over to it and
        // returns without updating anything.
        if(OrderUtils.requiresAlternateDetails(rec)) {
            openAlternateDetails();
            return;
        }
        // The research section is started and subscribed on the first update that carries research
        // data. Later updates with data only pass it on with updateResearch.
        if( ResearchUtils.isAvailable( rec.researchData()) ) {
            final WebAppCdSection webSect = (ResearchSection) getSection( SectionDescriptor.RESEARCH.id() );
            if(webSect != null && !webSect.isStarted()) {
                webSect.start();
                subscription.subscribeResearch(this);
            }
            subscription.updateResearch( rec );
        }

        updatePartitionAllocations();

        final JSONObject currentOptionDividend = rec.optionDividend();
        // An option dividend in the record marks the dividends section auto-expanded; it is set
        // once and not set again on later updates.
        if( currentOptionDividend != null ) {
            final DividendsSection dividendsSection = (DividendsSection)getSection( SectionDescriptor.DIVIDENDS.id() );
            if (dividendsSection != null && !dividendsSection.isAutoExpanded()) {
                dividendsSection.setAutoExpanded(true);
            }
        }

        updateTitle(model.title());

        // The alert id is derived from the record's alert data and given to the price panel
        // together with the record.
        final int alertId = BaseUIUtil.alertIdFor( rec, rec.alertData(), false);
        pricePanel.updateRecord(rec, alertId);
        // Profit factor visibility is updated only when the feature is on and the contract has not
        // expired.
        if( controlInstance().features().profitFactor() && !rec.isExpired() ) {
            final boolean profitFactorAvailable = PortfolioUtils.isProfitFactorAvailable( rec );
            updateProfitFactor( profitFactorAvailable );
        }

        if( controlInstance().features().webAppSections() )
            startWebAppSections();

        // The trade banner is shown only when trading is enabled and the record says a banner
        // applies.
        banner.setTradeBannerVisible(isTradingEnabled() && ContractUiUtils.isTradingBannerApplicable(rec));
        buttonsPanel.update();
        updateTradingMode(rec.tradingMode(), StringUtils.isNotEmpty(rec.getDisclosure()));
        if( chartAdapter != null ) {
            // A true restrictChart flag destroys the chart and clears chartAdapter for the rest of
            // this screen's life. Later updates skip the chart, and chartListener then returns
            // null unless a TradingView fragment is attached.
            final Boolean restrictDataSubscription = rec.restrictChart();
            if( restrictDataSubscription != null && restrictDataSubscription ) {
                getLogger().warning( "got delayed restrictChart flag - hiding the chart" );
                chartAdapter.destroy();
                chartAdapter = null;
            }
        }

        if( chartAdapter != null ) {
            chartAdapter.update( rec );
        }

        final String description = rec.description();
        // The clarification section is handled only for crypto records with a description. It is
        // shown while the position is not empty, and hidden and dismissed otherwise.
        if( StringUtils.isNotEmpty( description ) && SecurityType.isCrypto( rec.getSecurityType() ) ) {
            // update clarification section for Crypto
            if( !PortfolioUtils.isEmptyPosition( PositionUtils.position( rec ) ) ) {
                clarificationLogic.show( description, ContractClarificationOrigin.CONTRACT );
            } else {
                clarificationLogic.hide();
                clarificationLogic.dismiss();
            }
        }
        BaseUIUtil.showDelayedLabel( delayedLabel, rec.isExpired() );
    }

    private static void dismissSnackbar( Snackbar snb, View view ) {
        // The view argument is unused; it is accepted so the method fits the snackbar's click
        // listener.
        snb.dismiss();
    }

    /**
     * Offers to try the new mode.
     */
    private void suggestNewMode() {
        // Needs the new mode feature, an offer still open, the hint still enabled, and a screen
        // that is not finishing. The hint is turned off as soon as it is shown, so the snackbar
        // appears at most once until the hint is enabled again.
        if( ControlRegistry.instance().features().newModeAvailable() && Config.INSTANCE.isNewModeOffered() && Config.INSTANCE.isNewModeHintEnabled() && !getHostActivity().isFinishing() ) {
            final Snackbar snb = Snackbar.make( getSnackbarAnchorView(), ContractUiUtils.text( this, R.string.ADVANCED_QUOTE_SWITCH_TRY_NEW_MODE ), Snackbar.LENGTH_INDEFINITE );
            snb.setAction( R.string.NO, view -> dismissSnackbar( snb, view ) );
            snb.show();
            Config.INSTANCE.setNewModeHintEnabled( false );
        }
    }

    private void tryNewMode() {
        // Withdraws the offer and turns advanced quote mode off before switching, so the screen
        // that ServiceLocator picks sees the new preference.
        Config.INSTANCE.setNewModeOffered( false );
        ControlRegistry.instance().preferences().setAdvancedQuoteMode( false );
        switchContractDetails();
    }

    public void openAlternateDetails() {
        // The finishing check keeps repeated record updates from launching the alternate screen
        // more than once.
        if( isFinishing() )
            return;
        final Intent i = new Intent( this, ServiceLocator.activities().alternateContractDetails( true ) );
        ContractDetailsData data = null;
        final Intent eI = getIntent();
        if( eI != null ) {
            data = (ContractDetailsData)eI.getParcelableExtra( "atws.contractdetails.data" );
        }
        if( data != null ) {
            i.putExtra( "atws.contractdetails.data", data );
        }
        // The full contract list is stored again under a new request code so next/previous
        // navigation keeps working in the alternate screen.
        ContractDetailsData[] fullDetails = eI != null ? ContractUiUtils.getDetails( eI.getIntExtra( "atws.intent.counter", Integer.MIN_VALUE ) ) : null;
        if( fullDetails != null ) {
            int requestCode = RequestCodeHost.nextRequestCode();
            ContractUiUtils.putDetails( requestCode, fullDetails );
            i.putExtra( "atws.intent.counter", requestCode );
        }

        startActivity( i );
        finish();
    }

    private void switchContractDetails() {
        // Copies every extra of this screen's intent, so the new screen opens on the same contract
        // and list, then this one finishes. It runs from tryNewMode and, in onResumeGuarded, when
        // redirection is on.
        final Intent intent = new Intent( TwsApp.instance(), ServiceLocator.activities().contractDetails() );
        intent.putExtras( getIntent() );
        startActivity( intent );
        finish();
    }

    public void initOrderBottomSheet( OrderRow orderRow, ContractDetailsOrderBottomSheet orderBottomSheet ) {
        // A null row is logged and leaves the sheet without data.
        if( orderRow == null ) {
            LOG.error( "onCreateGuarded() can't init Order bottom sheet due row is null" );
            return;
        }
        final Order o = orderRow.order();
        final Number autoCancelOrderAmount = o.quantity();
        final boolean orderHasStop = o.stopPrice() != null;
        final OrderTypeToken orderTypeToken = OrderTypeToken.fromString( o.orderType());

        // The sheet's availability flag comes from the order's status, whether it has a stop
        // price, its parsed order type, the record, its quantity and whether it is submitted. Only
        // AVAILABLE counts as true.
        final PostTradeExperienceFragment.SummaryRow actExp = LorreVikAvailability.buildLorreVikAvailability(orderRow.status(), orderHasStop, orderTypeToken, getRecord(), autoCancelOrderAmount, orderRow.isSubmitted());
        orderBottomSheet.setData( orderRow, model, actExp.getAvailability() == OrderActionsViewModel.OrderActionAvailability.AVAILABLE);
    }

    public void updateOrderRows( List rows ) {
        // Does nothing unless the sheet tagged "ORDER_SHEET" is showing and the subscription holds
        // the row it was opened for. Every row whose id matches is passed to the sheet.
        final ContractDetailsOrderBottomSheet orderBottomSheet = (ContractDetailsOrderBottomSheet)getSupportFragmentManager().findFragmentByTag( "ORDER_SHEET" );
        if( orderBottomSheet == null || subscription.getOrderRow() == null )
            return;

        for (final BaseOrderRow row : (List<BaseOrderRow>) rows) {
            if( StringUtils.areEqual(row.id(), subscription.getOrderRow().id()) ) {
                orderBottomSheet.onOrderUpdated( row );
            }
        }
    }

    /**
     * Returns the same callback the model was subscribed with, so field requests and updates come
     * from one object.
     */
    public FieldsProvider fieldsProvider() { return recordCallback; }

    private void initModel() {
        // Safe to call more than once; getSubscription and onCreateGuarded both call it, and
        // whichever runs first builds the model from the intent. chartMode is computed after model
        // is assigned because isChartAvailable reads the model's record.
        if( model == null ) {
            model = new ContractDetailsModel( getIntent() );
            chartMode = isChartAvailable() && useTradingView() ? ChartView.Mode.tradingView : ChartView.Mode.chartTrader;
            defaultContractDetails = StringUtils.areEqual( ServiceLocator.defaultContractDetails(), ContractDetailsActivity2.class );
            expandedPartitionId = getIntent().getExtras().getString( "atws.pportfolio.partition.id" );
        }
    }

    /**
     * A chart needs both permission for the record and either a tablet or landscape orientation,
     * so a phone in portrait shows no inline chart.
     */
    private boolean isChartVisible() { return isChartAvailable() && (BaseUIUtil.isTablet(this) || isLandscape()); }

    /**
     * Supplies the requested fields and forwards record updates to the UI thread.
     */
    class RecordListener implements RecordCallback {

        /**
         * The record argument is not used; the posted runnable reads the refreshed model on the UI
         * thread instead.
         */
        @Override
        public void onRecordUpdate( Record rec ) {
            runOnUiThread( updateRunnable );
        }

        @Override
        public ActionBarConfig marketDataFields() {
            final Features cFeatures = ControlRegistry.instance().features();
            final ActionBarConfig conf = new ActionBarConfig(ALL_FIELDS);
            final PersistentState ps = UserPersistentStorage.instance();
            if (ps != null && ps.extendedFieldsEnabled()) {
                conf.addAll(ExtraFields.EXTENDED);
            }
            if (cFeatures.profitFactor()) {
                conf.add(ColumnIds.PROFIT_FACTOR);
            }

            if( ContractDetailsModel.hasGreeks( model.record().secType() ) ) {
                conf
                .add( ColumnIds.DELTA )
                .add( ColumnIds.GAMMA )
                .add( ColumnIds.THETA )
                .add( ColumnIds.VEGA )
                ;
            }

            if( cFeatures.dividendYield() )
                conf.add( ColumnIds.DIVIDEND_YIELD );

            if( cFeatures.shortableShares() )
                conf.add( ColumnIds.SHORTABLE_SHARES );

            if( cFeatures.borrowFee() )
                conf.add( ColumnIds.BORROW_FEE );

            if( cFeatures.webAppSections() )
                conf.add( ColumnIds.NEWS_FLAG ).add( ColumnIds.WEB_APP_SECTIONS );

            if( cFeatures.esgScore() )
                conf.add( ColumnIds.ESG_SCORE );
            if( Features.eventsEnabled() )
                conf.add( ColumnIds.EVENTS_FLAG );

            conf.addAll( QuoteInfoPermissionSection.infoStyle );
            return conf;
        }

        @Override
        public TagSet portfolioFields() {
            // Adds the "dpl" tag only when daily PnL is enabled in the app context.
            final TagSet res = new TagSet( PORTFOLIO_FIELDS );
            if( AppContext.getInstance().isDailyPnlEnabled() ) {
                res.add( "dpl" );
            }
            return res;
        }
    }

    /**
     * Finishes the initialization once the first layout pass is done.
     */
    class InitialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            LOG.log( "onGlobalLayout" );
            // Removes itself first so it runs only once. The chart can only be sized now, once the
            // root and header have measured sizes. The chart callbacks are told the layout is
            // ready only when a chart adapter exists, and then the first full update runs.
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener( this );
            updateChartSize();
            if( chartAdapter != null ) {
                subscription.getChartCallbacks().onLayoutReady();
            }
            layoutDone = true;
            onRecordUpdated();
        }
    }

    @Override
    public SectionWrapperListener getSectionListener() { return this; }
    @Override
    public boolean allowsRefresh() { return false; }
    @Override
    public ActivityExtension pageExtension() { return null; }
    /**
     * Forwards the toggle only to RestWebAppPanel wrappers in the main sections; partition
     * sections are not included.
     */
    @Override
    public void onToggleChanged( final boolean checked ) {
        for (final BaseCdSectionWrapper wrp : (Collection<BaseCdSectionWrapper>) sections.values()) {
            if( wrp instanceof RestWebAppPanel ) {
                 ((RestWebAppPanel) wrp).onToggleChanged( checked );
            }
        }
    }

    @Override
    public boolean isDefaultContractDetails() { return defaultContractDetails; }

    /** Contract details open in this same screen class (a related position's page replaces this one). */
    @Override
    public boolean isSameActivity() {
        // Compares exact classes, so a subclass of this screen returns false.
        return ServiceLocator.activities().contractDetails() == getClass();
    }

    public final void openActivity(final Class activityClass, final String action) {
        ActivityNavigator.openActivity( this, model.record(), model.details(), activityClass, action );
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public void onPrepareDialog( int id, Dialog dialog ) {
        // Before the chart settings dialog shows, the price panel is collapsed and the page
        // scrolls so the chart's top meets the scroll view's top. Example: chart at window y 900,
        // scroll view at 200, scrollY 300 gives a target of 900+300-200=1000. It relies on
        // chartAdapter, which dialog 40 already requires.
        if( dialog instanceof ChartSettingsDialog ) {
            ((ChartSettingsDialog)dialog).refresh();
            int[] location = new int[2];
            pricePanel.setCollapsingLayoutState(false, false);
            chartAdapter.getView().getLocationInWindow( location );
            int[] scrollLoc = new int[2];
            scrollView.getLocationInWindow( scrollLoc );

            boolean scrollWasBlocked = scrollView.isBlocked( 2L );
            if( scrollWasBlocked ) {
                scrollView.unblock( 2L );
            }
            scrollView.scrollTo( 0, location[1] + scrollView.getScrollY() - scrollLoc[1] );
            if( scrollWasBlocked ) {
                scrollView.block( 2L );
            }
        }

        // The menu items get enabled states: Buy and Sell need trading enabled, trading
        // permission, a non-empty exchange and a contract that has not expired. Close Position
        // needs trading and permission plus a closable position.
        if( id == 82 && dialog instanceof ConfigMenuController ) {
            final Record rec = getRecord();
            boolean tradingEnabled = tradingAllowed();
            boolean hasTradingPermission = TradingPermissions.hasTradingPermission( rec );
            boolean enabledBuySellAccessType = tradingEnabled && hasTradingPermission;

            final ConfigMenuController cfgMenu = (ConfigMenuController)dialog;
            List items = new ArrayList();

            final boolean enabled = enabledBuySellAccessType  && StringUtils.isNotEmpty( rec.exchange() ) && !rec.isExpired();
            items.add( Pair.create( ResourceStrings.string(R.string.BUY), enabled) );
            items.add( Pair.create( ResourceStrings.string(R.string.SELL), enabled ) );

            items.add( Pair.create( ResourceStrings.string(R.string.CLOSE_POSITION), enabledBuySellAccessType && PortfolioUtils.canClose(model.record())) );

            boolean fundAccountEnabled = true;
            boolean enableTradingEnabled = false;
            // Fund Account and Enable Trading can only be on when the permission check feature is
            // on and trading is enabled without permission. Enable Trading wins when a request is
            // possible. Otherwise Fund Account stays on when the account can be funded; if it
            // cannot, an error is logged and both stay off.
            if( Features.tradingPermissionsCheck() && tradingEnabled && !hasTradingPermission ) {
                if( TradingPermissions.canRequestTradingPermission( rec ) ) {
                    enableTradingEnabled = true;
                    fundAccountEnabled = false;
                } else if( !TradingPermissions.canFundAccount( rec ) ) {
                    Logger.logError( "Invalid hasTradingPermission value during onPrepareDialog(). Value = " + rec.tradingPermissions() );
                    fundAccountEnabled = false;
                }
            } else {
                fundAccountEnabled = false;
            }

            items.add( Pair.create( ResourceStrings.string(R.string.CD_ACTION_MENU_FUND_ACCT), fundAccountEnabled ) );
            items.add( Pair.create( ResourceStrings.string(R.string.ENABLE_TRADING), enableTradingEnabled ) );

            cfgMenu.setItemStates( items );
        }

        super.onPrepareDialog( id, dialog );
    }

    @Override
    public boolean supportsDarkChart() {
        return true;
    }

    @Override
    public boolean usesCollapsingToolbar() {
        return true;
    }

    private boolean hasPosition() {
        return model.hasPosition();
    }

    @Override
    public int getTableViewId() { return R.id.content_table; }

    @Override
    public void detachAdapter( final TableAdapter tableAdapter ) {
        tableAdapter.onDetached();
    }

    private void buy() {
        openOrderEntry('B', false, null);
    }

    private void sell() {
        openOrderEntry('S', false, null);
    }

    /**
     * Every caller in this class passes a null partition allocation; the record and details always
     * come from the model.
     */
    @Override
    public void openOrderEntry( final char buySellChar,  final boolean chartSettings,
                    final PartitionAllocation partData) {

        ActivityNavigator.openOrderEntry( this, model.record(), partData, model.details(), buySellChar, chartSettings );
    }

    private void openOptionsWebApp() {
        // Opens the combo web app with stock as the security type, all combo types joined as
        // codes, and single selection. The title click reaches this.
        startActivity( IntentUtils.comboWebApp( this, new String[]{SecurityType.STOCK.toString()}, null, SecurityType.joinTypeCodes( SecurityType.comboTypes() ), OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION ) );
    }

    private void onTitleClick( View view ) {
        openOptionsWebApp();
    }

    private void onNextClick( final View view ) {
        onNextPrevContract( 1 );
    }

    private void onPrevClick( final View view ) {
        onNextPrevContract( -1 );
    }

    private void onNavigationClick( final View view ) {
        // The toolbar's navigation button only closes this screen.
        finish();
    }

    private void enableTrading() {
        TradingPermissions.enableTrading( getRecord(), this );
    }

    private void onChartExpandClick( View v ) {
        openFullScreenChart();
    }

    private void onPlaceOrderResult( final String s, final Bundle bundle ) {
        // Receives the close side sheet's result; its puts flag decides which side closeCombo
        // closes.
        placeCloseSideOrder( bundle.getBoolean( "CloseSideBottomSheet.IS_PUTS" ) );
    }

    public void placeCloseSideOrder( boolean puts ) {
        getSubscription().closeCombo( puts );
    }

    @Override
    public void onAttachFragment(Fragment instance) {
        super.onAttachFragment( instance );
        // Skips fragments that attach while the model or its record is still null.
        if( model == null || model.record() == null ) {
            return;
        }
        if( instance instanceof PnLComputationBottomSheetFragment ) {
            PnLComputationBottomSheetFragment fragment = (PnLComputationBottomSheetFragment)instance;
            // A PnL sheet is matched to an existing subscription through the fragment's logger.
            // When one exists it becomes the fragment's controller; otherwise the fragment's own
            // subscription is added, so the pair is not subscribed twice.
            final BaseSubscription existedSubscription = getSubscription().findSubscription( fragment.getLogger() );
            if (existedSubscription == null) {
                getSubscription().addSubscription( fragment.getSubscription4());
            }
            else {
                fragment.setController((PnlComputationSubscription)existedSubscription);
            }
        } else {
            if( instance instanceof TradingViewChartWebAppFragment ) {
                TradingViewChartWebAppFragment frag = (TradingViewChartWebAppFragment) instance;
                // The TradingView fragment gets the subscription's chart callbacks and is
                // remembered for chartListener.
                frag.setChartListener( getSubscription().getChartCallbacks() );
                tradingViewFragment = frag;
            }
        }
    }

    /**
     * Passes the contract data to each section.
     */
    private void updateSections(final Map wrappersMap ) {
        // Every wrapper in the map receives the same current record, in the map's order.
        final Record rec = model.record();
        for (final BaseCdSectionWrapper wrp : (Collection<BaseCdSectionWrapper>) wrappersMap.values()) {
            wrp.onRecordUpdated(rec);
        }
    }

    private void onPriceClick(final Record rec, final View v) {
        // Opens the price info of the record captured when the listener was set in
        // onResumeGuarded.
        BaseUIUtil.openPriceInfo( this, rec.priceInfo() );
    }

    private Map sectionVisibility() {
        // Uses the stored section states unless there is no storage or the stored map is empty; in
        // both cases the descriptors' default visibility applies.
        Map sids = null;
        PersistentState ps = UserPersistentStorage.instance();
        if( ps != null ) {
            sids = ps.getSectionStates();
            if( StringUtils.isEmpty( sids ) ) {
                sids = null;
            }
        }
        return sids != null ? sids : SectionDescriptor.defaultVisibility();
    }

    private void addOptionSections(final Contract contract) {
        addSection( new OptionStatisticsSection( sectionsLayout, this, contract ) );
        addSection( new OptionVolatilitySection( sectionsLayout, this, contract ) );
        addSection( new OptionOpenInterestSection( sectionsLayout, this, contract ) );
    }

    /**
     * Shows the sections editor.
     */
    private void openSectionEditor() {
        // The editor changes the stored visibility; the next onResumeGuarded sees the change and
        // rebuilds the sections.
        startActivity(new Intent(this, CdSectionEditorActivity.class ));
    }

    private void subscribeModel() {
        // Model updates then reach recordCallback, which posts them to the UI thread.
        model.subscribe( subscription, recordCallback );
    }

    /**
     * Returns list of buttons for the overflow menu.
     */
    @Override
    public List getConfigItems() {
        // Rebuilt on every call. Close Position is enabled for contracts that have not expired, or
        // when closing expired positions is allowed. A chart item is offered only while the chart
        // is visible: full screen for TradingView, settings otherwise. Try New Mode is added only
        // when that feature is on.
        List buttons = new ArrayList();
        buttons.add( new PageConfigContext( ResourceStrings.string(R.string.BUY), PageConfigContext.PageConfigType.ACTION, this::buy, null, "Buy" ) );
        buttons.add( new PageConfigContext( ResourceStrings.string(R.string.SELL), PageConfigContext.PageConfigType.ACTION, this::sell, null, "Sell" ) );
        buttons.add( new PageConfigContext( ResourceStrings.string(R.string.ENABLE_TRADING), PageConfigContext.PageConfigType.ACTION, this::enableTrading, null, "EnableTrading" ) );
        buttons.add( new PageConfigContext( ResourceStrings.string(R.string.CD_ACTION_MENU_FUND_ACCT), PageConfigContext.PageConfigType.ACTION, this::enableTrading, null, "FundAccount" ) );
        buttons.add( new PageConfigContext( ResourceStrings.string(R.string.CLOSE_POSITION), PageConfigContext.PageConfigType.ACTION, this::onClosePositionClick, null,
                !model.record().isExpired() || FeaturesHelper.instance().closeExpiredPositions(), "ClosePosition" ) );
        buttons.add( new PageConfigContext( PageConfigContext.PageConfigType.SEPARATOR ) );
        if( isChartVisible() ) {
            if( useTradingView() ) {
                buttons.add( new PageConfigContext( ResourceStrings.string(R.string.FULLSCREEN_CHART), PageConfigContext.PageConfigType.ACTION, this::openFullScreenChart, null, "FullScreenChart" ) );
            } else {
                buttons.add( new PageConfigContext( ResourceStrings.string(R.string.CHART_SETTINGS), PageConfigContext.PageConfigType.ACTION, this::showChartSettings, null, "ChartSettings" ) );
            }
        }
        buttons.add( new PageConfigContext( ResourceStrings.string(R.string.CONFIG_MENU_SECTION_EDITOR), PageConfigContext.PageConfigType.ACTION, this::openSectionEditor, null, "Sections" ) );
        if( ControlRegistry.instance().features().newModeAvailable() ) {
            buttons.add( new PageConfigContext( ResourceStrings.string(R.string.ADVANCED_QUOTE_TRY_NEW_MODE), PageConfigContext.PageConfigType.ACTION, this::tryNewMode, null, "TryNewMode", false, true ) );
        }
        return buttons;
    }

    private void initNavigation( final int pos ) {
        final View navPrevBtn = findViewById( R.id.navigation_prev_btn );
        BaseUIUtil.setContentDescription( navPrevBtn, R.string.PREVIOUS, "PREVIOUS_BTN" );

        final View navNextBtn = findViewById( R.id.navigation_next_btn );
        BaseUIUtil.setContentDescription( navNextBtn, R.string.NEXT, "NEXT_BTN" );

        // pos is the number of contracts in the stored list, or -1 without one. Fewer than two
        // contracts hide both arrows, since there is nothing to move to.
        if (pos <= 1) {
            navNextBtn.setVisibility( View.GONE );
            navPrevBtn.setVisibility( View.GONE );
        } else {
            navPrevBtn.setOnClickListener( v -> onPrevClick( v ) );
            navNextBtn.setOnClickListener( v -> onNextClick( v ) );
        }
    }

    @Override
    public void onSectionsChanged() {
    }

    @Override
    public CharSequence contractTitle() {
        final Record rec = model.record();
        return Contract.title(rec.conidExchange(), rec.secType(), rec.symbol(), rec.expiry(), rec.strike(), rec.right(), rec.isExpired() );
    }

    /** The app's settings that the details screens read (the server's feature switches). */
    public static AppContext getAppSettings() {
        return AppContext.instance();
    }

    public static ControlRegistry controlInstance() {
        return ControlRegistry.instance();
    }

    private void startWebAppSections() {
        // The hot news descriptor goes first, followed by the record's list. Only entries whose
        // wrapper is a RestWebAppPanel are started and subscribed.
        List sectionIds = model.record().webAppSections();
        List finalIds = new ArrayList();

        SectionDescriptor hotNews = SectionDescriptor.forId(SectionDescriptor.idFor("lasthot"));
        if (hotNews != null) {
            finalIds.add(hotNews);
        }
        if (Logger.hasItems(sectionIds)) {
            finalIds.addAll(sectionIds);
        }

        if (Logger.hasItems(finalIds)) {
            for (SectionDescriptor si : (List<SectionDescriptor>) finalIds) {
                final BaseCdSectionWrapper wrp = (BaseCdSectionWrapper) sections.get(si.id());
                if (wrp instanceof RestWebAppPanel) {
                    final RestWebAppPanel webSection = (RestWebAppPanel) wrp;
                    webSection.start();
                    subscription.subscribeRestApiSection(si, webSection);
                }
            }
        }
    }

    /** The chart of the screen (its adapter; null without a chart). */
    public ChartAdapter getChartController() {
        return chartAdapter;
    }

    /** The screen leaves its subscription: the chart stops updating. */
    public void detachChart() {
        // Requires chartAdapter to be non-null, like attachChart below.
        chartAdapter.setPaused( true );
    }

    /** The screen is back with its subscription: the chart updates again. */
    public void attachChart() {
        chartAdapter.setPaused( false );
    }

    /** Passes the subscription's record updates on to the screen. */
    public control.RecordListener getDataProvider() {
        // Each call makes a new listener, but all of them forward to the same recordCallback, so
        // updates still end on the UI thread.
        return new control.RecordListener() {
            @Override
            public void onRecordUpdated( Record record ) {
                recordCallback.onRecordUpdate( record );
            }
        };
    }

    /**
     * The size of the position that closing a combo leg trades: positive (long) sells, negative
     * (short) buys; 0 without a position.
     */
    public double getTickSize() {
        final String position = getRecord() != null ? getRecord().getPosition() : null;
        // Thousands separators are removed before parsing. Example: "1,200" gives 1200.0, while
        // null, "" or text that cannot be parsed gives 0.
        try {
            return StringUtils.isEmpty( position ) ? 0D : Double.parseDouble( position.replace( ",", "" ) );
        } catch( final NumberFormatException e ) {
            return 0D;
        }
    }

    @Override
    public void showActions( final View anchor ) {
        // The anchor is ignored; the activity's options menu opens instead.
        openOptionsMenu();
    }

    /** The contract's first working order opens in its sheet, which cancels it. */
    @Override
    public void cancelOrders() {
        // Only the first submitted OrderRow among the live orders opens. When none is submitted,
        // nothing happens.
        for( final Object row : subscription.getLiveOrdersModel().getRows() ) {
            if( row instanceof OrderRow && ((OrderRow) row).isSubmitted() ) {
                showOrder( (OrderRow) row );
                return;
            }
        }
    }

    @Override
    public void showExchangeDetails() {
        // The primary exchange is read from the current record and shown in a plain message.
        showMessage( ResourceStrings.string( R.string.PRIMARY_LISTING_EXCHANGE ) + ": " + getRecord().primaryExchange() );
    }

    /** The order's editor (an order the server holds), at price when the chart gave one. */
    private void openOrderEdit( final Order order, final Double price ) {
        // Orders that are not active orders are ignored. A null price, as showOrder passes, leaves
        // the editor's price as the order has it.
        if( order instanceof Order.ActiveOrder ) {
            startActivity( atws.shared.activity.orders.BaseOrderEditFragment.createModifyIntent( this, ((Order.ActiveOrder) order).info, true, price ) );
        }
    }

    /** The order ticket on a side; closing, it closes the position of the source's account. */
    @Override
    public void showOrderDialog( final char side, final boolean closing, final portfolio.OrderParams intentSource ) {
        // The account extra is added only when the source and its account are both non-null. No
        // partition allocation is passed.
        final Intent intent = ActivityNavigator.orderIntent( this, model.details(), side, closing, null );
        if( intentSource != null && intentSource.getAccount() != null ) {
            intent.putExtra( "atws.act.order.account", intentSource.getAccount() );
        }
        startActivity( intent );
    }

    @Override
    public void createPriceAlert(String startPrice, String qty, long endTime) {
        PriceAlertHelper.create( startPrice, qty, endTime, this );
    }

    /** The screen's content is its own sections layout: it hosts no main fragment. */
    @Override
    public ActivityCallbacks createMainFragment() {
        return null;
    }

    /** The screen is leaving or not in front: no sheet is shown then. */
    private boolean isFinishingOrPaused() {
        return isFinishing() || getLifecycleState().isPaused();
    }

    private boolean isLandscape() {
        return !DeviceUtils.isPortrait(this);
    }

    public void showOrder(final OrderRow orderRow) {
        // Does nothing while finishing or paused.
        if( isFinishingOrPaused() )
            return;

        // Expired contracts go straight to the editor. Otherwise the row is stored in the
        // subscription before the sheet shows, so updateOrderRows and onCreateGuarded can refill
        // the sheet later.
        if (getRecord().isExpired()) {
            openOrderEdit(orderRow.order(), null);
        } else {
            final ContractDetailsOrderBottomSheet orderBottomSheet = new ContractDetailsOrderBottomSheet();
            subscription.setOrderRow( orderRow );
            initOrderBottomSheet( orderRow, orderBottomSheet );
            orderBottomSheet.show( getSupportFragmentManager(), "ORDER_SHEET" );
        }
    }

    // Chart Methods

    public ChartAdapter createChartAdapter( ViewGroup chartContainer, boolean currencyRate ) {
        ChartCallbacks chartCallbacks = getSubscription().getChartCallbacks();
        // The subclass sends full-screen requests, open orders hints and trader line clicks back
        // to this screen. The adapter's view is added to the given container before it is
        // returned.
        final ChartAdapter res = new ChartAdapter( this, chartContainer, currencyRate, chartCallbacks, ChartView.Mode.chartTrader, model.record() ) {
            @Override
            public void onFullScreenRequested() {
                ContractDetailsActivity2.this.showFullScreenChart( true );
            }

            @Override
            public void showOpenOrdersHint(final View anchor) {
                final Activity activity = ContractDetailsActivity2.this.getActivity();
                // The activity is captured now, and the tooltip shows 1000 ms later; onShow it is
                // skipped if this screen has been destroyed by then.
                ContractDetailsActivity2.this.getUiHandler().postDelayed( () -> showOpenOrdersTooltip( activity, anchor ), 1000L );
            }

            public final void showOpenOrdersTooltip( final Activity activity, final View anchor ) {
                if(!ContractDetailsActivity2.this.isDestroyed()) {
                    final Tooltip theTooltip = new TextTooltip( activity, ResourceStrings.string(R.string.CHART_CB_OPENORDERS_INFO_HEADER), ResourceStrings.string(R.string.CHART_CB_OPENORDERS_INFO_TEXT),
                            Gravity.TOP | Gravity.END, TextTooltip.HighlightMode.RECTANGULAR, TooltipType.DUMMY, true);
                    // Hiding the tooltip clears the pending flag, so the hint is not shown again.
                    theTooltip.setOnHide( () -> Config.INSTANCE.setOpenOrdersTooltipPending( false ) );
                    ((BaseActivity) activity).showTooltip(theTooltip, anchor);
                }
            }

            @Override
            public void onTraderLineClick( final ChartTraderLine chartTraderLine, final MotionEvent event) {
                final ChartView chartView = getChartView();
                // Edits from a trader line open the order editor at the line's price.
                ChartTraderLineHandler.handle( new ChartTraderLineHandler.Callback() {

                    @Override
                    public void onOrderEdit( final Double price, final Order order,  final Long lineOrderId, final ModifyOrderListener modifyOrderDialogListener ) {
                        ContractDetailsActivity2.this.openOrderEditActivity( price, order, lineOrderId);
                    }

                    @Override
                    public Context getContext() {
                        return ContractDetailsActivity2.this;
                    }
                }, chartTraderLine, event, chartView );
            }
        };
        chartContainer.addView( res.getView() );
        res.setOnExpandClickListener( v -> onChartExpandClick( v ) );
        return res;
    }

    private void openOrderEditActivity( final Double chartPrice, final Order o, final Long lineOrderId ) {
        // The line's order id is only logged; the edit uses the order and the price.
        if( ChartUIHelper.isLoggingEnabled() ) {
            Logger.logDebug( " openOrderEditActivity: lineOrderId=" + lineOrderId + "; price=" + chartPrice );
        }
        openOrderEdit( o, chartPrice );
    }

    // Related Positions

    @Override
    public void openOptionChain() {
        final Record rec = getRecord();
        String secType = rec.secType();
        final ConidExchange conidExchange = rec.conidExchange();
        String tradingClass = rec.contractInfo().tradingClass();
        // The chain's target type is the future option code when the contract is a future, and the
        // option code for every other type. The original type code is passed as well.
        secType = (SecurityType.FUTURE.equals( SecurityType.fromCode( secType) )) ? SecurityType.FUTURE_OPTION.code() : SecurityType.OPTION.code();
        final Intent i = OptionChainActivity.createIntent( this, conidExchange.asString(), tradingClass, rec.secType(), secType, false, Integer.MIN_VALUE );
        startActivityForResult( i, RequestCodes.CONTRACT_SELECTION );
    }

    @Override
    public void openFutureSpreads() {
        final Record rec = getRecord();
        final ConidExchange conidExchange = rec.conidExchange();
        final String tradingClass = rec.contractInfo().tradingClass();

        // Opens spreads only for futures; for other types nothing happens. The contract's own
        // conid is given both as the id and as the single-item list.
        if(rec.secType().equals(SecurityType.FUTURE.code())) {
            final Intent i = FutureSpreadActivity.createIntent( this, Integer.toString( conidExchange.conid() ), Arrays.asList( new String[]{conidExchange.conidString()} ), tradingClass, false, -1 );
            startActivityForResult( i, RequestCodes.CONTRACT_SELECTION );
        }
    }

    // The sections' names (ContractDetailsHost) of the screen's actions

    @Override
    public void exerciseOption2() {
        exerciseOption();
    }

    @Override
    public void rollPosition2() {
        rollPosition();
    }

    @Override
    public void onExchangePosition2() {
        onExchangePosition();
    }

    @Override
    public void openComboLegsQuotes() {
        openComboLegs();
    }

    @Override
    public void openDeliveryIntent() {
        onDeliveryIntent();
    }

    @Override
    public void showMessage( final String message ) {
        showMessage( message, null, null );
    }

    @Override
    public Activity getActivity3() {
        return this;
    }

    @Override
    public ContractDetailsActivity2 getActivity() {
        return this;
    }

    @Override
    public FragmentStateMask getDisplayState() {
        return getLifecycleState();
    }

    /** The screen's life state, as the full-screen chart and the screens it opens ask their host. */
    @Override
    public FragmentStateMask getNavigator() {
        return getLifecycleState();
    }

    /** The screen shows no progress of its own (as ContractDetailsActivity4). */
    @Override
    public void showProgress(boolean visible) {
    }

    /** The live orders of the contract (the orders section shows them). */
    public OrdersModel getOrdersModel() {
        // The same live orders model that cancelOrders scans.
        return getSubscription().liveOrdersModel;
    }

    /** The orders section's list is the screen's orders table. */
    public void bindTable(ListView listView, OrderRowAdapter adapter) {
        // ordersModel is an inherited field; it now holds the orders section's adapter.
        ordersModel = adapter;
        setListView(listView);
    }

    @Override
    public void onDeliveryIntent() {
        LOG.log( "onDeliveryIntent()" );
        openActivity( DeliveryIntentActivity.class, null );
    }

    public final BaseCdSectionWrapper getSection( final String secId ) {
        // Main sections are searched first, so when the same id exists in both maps the main
        // section is returned.
        BaseCdSectionWrapper wp = (BaseCdSectionWrapper) sections.get( secId );
        if( wp == null ) {
            wp = (BaseCdSectionWrapper) partitionSections.get( secId );
        }

        return wp;
    }

    @Override
    public void onExchangePosition() {
        LOG.log("onExchangePosition()");
        // Marks the fund exchange ad tooltip as shown before opening the swap sheet, so that hint
        // is not offered again.
        TooltipType.saveAsShown( TooltipType.MFUND_EXCHANGE_AD );

        final Record conid = getRecord();
        SwapBottomSheetDialogFragment.show( conid, getSupportFragmentManager() );
    }

    @Override
    public void rollPosition() {
        LOG.log("rollPosition()");
        // Roll and close (below) use the same navigator call; true here selects rolling, false in
        // closePosition selects closing.
        ActivityNavigator.openPositionAction( this, model.record(), true );
    }

    @Override
    public void exerciseOption() {
        LOG.log("exerciseOption()");
        // The exercise details come from the current record.
        ServiceLocator.engine().exerciseOption( this, model.record().exerciseInfo() );
    }

    @Override
    public void closePosition() {
        ActivityNavigator.openPositionAction( this, model.record(), false );
    }

    @Override
    public void openSideAction( final String sideSubAction ) {
        ActivityNavigator.openSideAction( this, model.record(), model.details(), sideSubAction );
    }

    @Override
    public void openComboLegs() {
        startActivity( ComboLegsQuotesActivity.createIntent( this, model ) );
    }

    @Override
    public void openBookTrader() {
        LOG.log("openBookTrader()");
        openActivity( BookTraderActivity.class, null );
    }

    @Override
    public void addToWatchlist() {
        // Opens the watchlist sheet for this contract alone.
        AddToWatchlistsBottomSheetDialogFragment.Companion.show( Collections.singletonList( model.details().contractDescription() ), getSupportFragmentManager() );
    }

    @Override
    public void onSectionHidden( String id, BaseCdSectionWrapper wrp, boolean expanded ) {
        if( expanded ) {
            // Scrolls only when a section expanded and reports a nonzero adjustment. The visible
            // area is extended by the buttons panel's height when the panel shows. Example: parent
            // bottom 1500, adjustment 400, section top 1300 gives diff 200, so the page scrolls
            // down 200 pixels. A diff of zero or less does not scroll.
            final int adjustment = wrp.expandAdjustment();

            // Scroll the expanded section into view
            if( adjustment != 0 ) {
                final Rect selfRect = new Rect();
                final Rect parentRect = new Rect();
                wrp.getView().getGlobalVisibleRect( selfRect );
                scrollView.getGlobalVisibleRect( parentRect );

                if( buttonsPanel.isVisible() ) {
                    parentRect.bottom += buttonsPanel.getView().getHeight();
                }

                int diff = selfRect.top - (parentRect.bottom - adjustment);
                if( diff > 0 ) {
                    scrollView.scrollBy( 0, diff );
                }
            }
        }
        // Restores the scroll block on key 2L that onSectionShown lifted. The two callbacks
        // must stay paired, or the scroll view is left unblocked.
        if( scrollBlocked ) {
            scrollView.block( 2L );
        }
    }

    @Override
    public void attachAdapter(ListView list, TableAdapter adapter) {
        // The cast requires the adapter to be a BaseTableAdapter.
        list.setAdapter( (BaseTableAdapter)adapter );
        adapter.onAttached();
    }

    /**
     * Shows the profit factor when trading is possible.
     *
     * @param enabled flag indicating if the profit factor is available.
     */
    private void updateProfitFactor( boolean enabled ) {
        // Called at creation with the record's availability and from onRecordUpdated; trading must
        // be enabled as well for the banner to show it.
        banner.setProfitFactorVisible( isTradingEnabled() && enabled );
    }

    private void clearSections() {
        // The subscription lets go of the sections before each wrapper is destroyed.
        // removeAllViews also removes partitionsLayout, which was added as a child of
        // sectionsLayout.
        getSubscription().clearSections();
        for(final BaseCdSectionWrapper wrp: (Collection<BaseCdSectionWrapper>)sections.values()) {
            wrp.destroy();
        }
        sections.clear();
        sectionsLayout.removeAllViews();
    }

    public boolean isTradingEnabled() {
        return tradingAllowed();
    }

    /**
     * Rebuilds or updates the sections of the partitioned allocations.
     */
    @Override
    public void updatePartitionAllocations() {
        // Does nothing while no partition container exists. Sections are rebuilt only when their
        // count differs from the number of allocations. Example: 2 sections and 3 allocations
        // rebuild all three. With equal counts but different ids, sections with no matching
        // allocation are logged with both id lists.
        if( partitionsLayout != null ) {
            if (RecordUtils.isPartitioned(getRecord())) {
                final Record rec = model.record();
                final IndependentPartitions independentPartitions = rec.independentPartitions();
                if (independentPartitions != null) {
                    final List allocations = independentPartitions.allocations();
                    if( partitionSections.size() != allocations.size() ) {
                        partitionsLayout.removeAllViews();
                        partitionSections.clear();
                        addPartitionSections(partitionsLayout, allocations);
                    }
                    // Keep track of the section that has to be expanded once its allocation arrives.
                    BaseCdSectionWrapper expandedWrapper = null;
                    for (final PnlSection psw : (Collection<PnlSection>) partitionSections.values()) {
                        final PartitionAllocation allocation = findAllocation(allocations, psw.id());
                        if (allocation != null) {
                            psw.setAllocation( rec, allocation);

                            // The requested partition is expanded after the loop and only once,
                            // because expandedPartitionId is cleared as soon as its allocation is
                            // found.
                            if (expandedPartitionId != null && allocation.partitionId().equals(expandedPartitionId)) {
                                expandedPartitionId = null;
                                expandedWrapper = psw;
                            }
                        }
                        else {
                            Logger.logError("ContractDetailsActivity2.updatePartitionAllocations collections sizes don't match. m_partitionSections size = " + partitionSections.size() + " allocations size = " + allocations.size());
                            final StringBuilder partitionedSectionsIds = new StringBuilder();
                            partitionedSectionsIds.append("Wrapper ids is: ");

                            final StringBuilder allocationIds = new StringBuilder();
                            allocationIds.append("Allocation ids is: ");

                            for (final PnlSection wrapper : (Collection<PnlSection>)partitionSections.values()) {
                                partitionedSectionsIds.append(wrapper.id());
                                partitionedSectionsIds.append(", ");
                            }
                            for (final PartitionAllocation partitionAllocation : (List<PartitionAllocation>)allocations) {
                                allocationIds.append(partitionAllocation.partitionId());
                                allocationIds.append(", ");
                            }
                            Logger.logError("ContractDetailsActivity2.updatePartitionAllocations " + partitionedSectionsIds);
                            Logger.logError("ContractDetailsActivity2.updatePartitionAllocations " + allocationIds);
                        }
                    }

                    if (expandedWrapper != null) {
                        expandedWrapper.setExpanded(true);
                    }
                }
            } else {
                // A record that is no longer partitioned empties the container and the map.
                partitionsLayout.removeAllViews();
                partitionSections.clear();
            }
        }
    }

    /**
     * Finds the allocation of a specific section.
     */
    private PartitionAllocation findAllocation(final List allocations, final String secId) {
        // Matches ignoring case and returns the first hit, or null when no allocation has that id.
        for( final PartitionAllocation allocation : (List<PartitionAllocation>) allocations ) {
            if (StringUtils.equalsIgnoreCase(allocation.partitionId(), secId)) {
                return allocation;
            }
        }
        return null;
    }

    /**
     * Creates a section for each partition allocation.
     */
    private void addPartitionSections( final ViewGroup group, final List allocations ) {
        // Creates one section per allocation in list order, then restores expanded states and
        // passes the record to the whole partition map.
        if (IndependentPartitions.hasAllocations(allocations)) {
            for( int i = 0; i < allocations.size(); i ++ ) {
                final PartitionAllocation allocation = (PartitionAllocation) allocations.get(i);
                addPartitionSection( PnlSection.create(allocation.partitionId(), group, this, model.contract()) );
            }
            restoreAndUpdateSections( partitionSections );
        }
    }

    private void initPartitionSections( final ViewGroup group ) {
        // With the feature on, the record's independentPartitions must be non-null here, because
        // its allocations are read without a check.
        if( ControlRegistry.instance().features().partitionedPositions() ) {
            addPartitionSections( group, model.record().independentPartitions().allocations() );
        }
    }

    @Override
    public void onPause() {
        // Expanded states are saved before super.onPause, and the price panel's listeners are
        // removed so no clicks arrive while paused. The chart's settings are saved into the chart
        // callbacks' bundle after super returns, and onResumeGuarded restores them from there.
        saveExpandedSections();

        if( notificationBanner != null ) {
            notificationBanner.onPause();
        }

        if( pricePanel != null ) {
            pricePanel.setListener( null );
            pricePanel.setPriceClickListener( null );
        }

        super.onPause();

        if( chartAdapter != null ) {
            // Save latest chart settings
            Bundle bundle = getSubscription().getChartCallbacks().getChartSettings();
            chartAdapter.saveState(bundle);
        }
    }

    @Override
    public void onCreateContent( final Bundle b ) {
        onCreateGuarded( b );
    }

    @Override
    public void onCreateGuarded( final Bundle b ) {
        // The open counter grows only on a fresh start, not when the activity is recreated with
        // saved state.
        if( b == null ) {
            int counter = Config.INSTANCE.contractDetailsOpenCount();
            Config.INSTANCE.setContractDetailsOpenCount( counter + 1 );
        }
        LOG.log("onCreateGuarded()");

        final Bundle extras = getIntent().getExtras();

        initModel();
        Logger.log( "Contract details open for: " + model.contract(), true );

        // The subscription must exist before initSections, which uses the subscription field
        // directly for research and embedded web.
        getSubscription();
        setContentView( rootView = (ViewGroup) getLayoutInflater().inflate( R.layout.contract_details2_activity, null ) );

        titleView = (TextView) getToolbar().getTitleView().findViewById( R.id.title );
        banner = new TradingBannerController( rootView, this );
        getToolbar().getNavigationView().setOnClickListener(v -> onNavigationClick( v ));
        // The screen has no main fragment to show the page menu's button for it.
        getToolbar().getOptionsMenuView().setVisibility( View.VISIBLE );

        updateTitle(ContractUiUtils.title(model.contract()));

        // The stored list's size decides whether next/previous navigation appears; -1 means no
        // list was passed.
        ContractDetailsData[] fullDetails = ContractUiUtils.getDetails( extras.getInt( "atws.intent.counter", Integer.MIN_VALUE ) );
        final int fullDetailsCount = fullDetails != null ? fullDetails.length : -1;
        initNavigation( fullDetailsCount );

        // initPanels must come before initSections, because initSections uses scrollView.
        initPanels();
        sectionsLayout = (ViewGroup) findViewById( R.id.sections_layout );
        initChart();
        watermark = (LoginTypeWatermarkView) findViewById( R.id.footer_watermark );
        final Record rec = model.record();
        collapsingLayout = (TwsCollapsingLayout) findViewById( R.id.collapsing_layout );
        pricePanel = new ContractPricePanel( this, collapsingLayout, model );

        final View header = collapsingLayout.findViewById( R.id.header );
        // The chart is resized only when the header's height actually changes, as the collapsing
        // header grows or shrinks.
        header.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom ) {
                final int currentHeight = header.getHeight();
                if( currentHeight != headerHeight ) {
                    updateChartSize();
                    headerHeight = currentHeight;
                }
            }
        } );

        final SecurityType secType = model.secType();
        // Unsupported security types get no trade banner from the start.
        if( !SecurityType.isSupported( secType ) ) {
            banner.hideTradeBanner();
        }
        subscribeModel();

        // The first full update waits for this listener; initSections below runs before any layout
        // pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener( new InitialLayoutListener() );
        updateProfitFactor(PortfolioUtils.isProfitFactorAvailable(rec));
        initSections( model.contract() );

        // Sections learn the type, and analytics records the open, only when the type is known.
        if(!SecurityType.isUnknownOrNull( secType) ) {
            onSecTypeKnown( secType );
        }

        // After recreation, the restored order sheet is refilled from the row the subscription
        // kept.
        final ContractDetailsOrderBottomSheet  orderBottomSheet = (ContractDetailsOrderBottomSheet)getSupportFragmentManager().findFragmentByTag( "ORDER_SHEET" );
        OrderRow orderRow = subscription.getOrderRow();
        if( orderBottomSheet != null && orderRow != null ) {
            initOrderBottomSheet( orderRow, orderBottomSheet );
        }

        // Created after the sections and used by onRecordUpdated for crypto records and by
        // onStopGuarded.
        clarificationLogic = new ContractClarificationUILogic( rootView, R.id.description_section, false, true, null, true );

        // Bound to this activity's lifecycle, so close side results arrive only while it is
        // active.
        getSupportFragmentManager().setFragmentResultListener( "CloseSideBottomSheet.PLACE_ORDER_REQUEST_ID", this, (key, bundle) -> {
            onPlaceOrderResult( key, bundle );
        } );
    }

    private void updateFromRecord() {
        onRecordUpdated();
    }

    private void updateTitle(final CharSequence cs) {
        // An empty title leaves the toolbar unchanged, and identical text is not set again. The
        // quote details section still receives the value, even when it is empty.
        if (titleView != null) {
            if (StringUtils.isNotEmpty(cs)) {
                if (!StringUtils.areEqual(titleView.getText(), cs)) {
                    titleView.setText(BaseUIUtil.formatTitle(cs));
                }
            }
        }

        if (quoteDetailsSection != null) {
            quoteDetailsSection.setTitle(cs);
        }
    }

    private void addPartitionSection( final PnlSection psw ) {
        // Keyed by id; a repeated id replaces the earlier wrapper, and LinkedHashMap keeps that
        // key's original position.
        partitionSections.put( psw.id(), psw );
    }

    private void addSection( final BaseCdSectionWrapper wrapper ) {
        // The map's insertion order is the display order that saving, updating and resuming
        // follow.
        sections.put( wrapper.id(), wrapper );
    }

    private void onSecTypeKnown( final SecurityType sectType ) {
        // The subscription gets the type before every section is told about it.
        subscription.setSecType( sectType );
        ContractAnalytics.trackOpen( getApplicationContext(), getRecord(), getLogger() );

        for( final BaseCdSectionWrapper wrp : (Collection<BaseCdSectionWrapper>)sections.values() ) {
            wrp.onDataChanged( sectType );
        }
    }

    @Override
    public void onResumeGuarded() {
        LOG.log("onResumeGuarded()");
        boolean sectionsUnchanged = true;
        // The first resume ever shows dialog 105; its dismissal then calls suggestNewMode. Later
        // resumes suggest the new mode directly.
        if( !Config.INSTANCE.isAdvancedQuoteShown() ) {
            Config.INSTANCE.setAdvancedQuoteShown( true );
            showDialog( 105 );
        } else {
            suggestNewMode();
        }

        // rebuild the sections when the visible set or its order has changed
        final Map sectionIds = sectionVisibility();
        final List sectionIdsNew = new ArrayList(sectionIds.keySet());
        // Sections are rebuilt when the count, the order of ids, or any visibility value differs.
        // Example: old [A:true, B:false] and new [A:true, B:true] rebuild.
        if( visibleSections == null ) {
            rebuildSections();
        } else {
            final List sectionIdsOld = new ArrayList(visibleSections.keySet());
            if( sectionIdsOld.size() != sectionIdsNew.size() ) {
                sectionsUnchanged = false;
            }
            if( sectionsUnchanged ) {
                for( int i = 0; i < sectionIdsNew.size(); i++ ) {
                    final SectionDescriptor newSi = (SectionDescriptor) sectionIdsNew.get(i);
                    final SectionDescriptor oldSi = (SectionDescriptor) sectionIdsOld.get(i);
                    if (!Logger.equalsSafe( newSi.id(), oldSi.id()) || !StringUtils.areEqual( sectionIds.get( newSi ), visibleSections.get( oldSi ) ) ) {
                        sectionsUnchanged = false;
                        break;
                    }
                }
            }

            if( !sectionsUnchanged ) {
                rebuildSections();
            }
        }

        if (notificationBanner != null)
        {
            notificationBanner.onResume();
        }
        // Expanded states are restored on every resume, rebuilt or not, before
        // super.onResumeGuarded.
        restoreExpandedSections( sections );

        super.onResumeGuarded();

        // The table state is restored only after a rebuild.
        if( !sectionsUnchanged ) {
            getSubscription().restoreTableState();
        }

        updateSections( sections );
        initScrollListener();
        refreshMenu();

        if( chartAdapter != null ) {
            // Resizes only after the first layout and only when the maximize flag changed since
            // the last sizing, for example in the full-screen chart.
            if( layoutDone && chartMaximized != Config.INSTANCE.isChartMaximized() ) {
                updateChartSize();
            }
            // Zoom is reset and the chart resumes with the settings that onPause saved.
            final ChartUIHelper chartUiHelper = getSubscription().getChartCallbacks().getChartUiHelper();
            chartUiHelper.resetZoom();
            chartUiHelper.setPaused(false);

            // restore chart settings
            Bundle bundle = getSubscription().getChartCallbacks().getChartSettings();
            chartAdapter.restoreState( bundle );
            chartAdapter.setPaused(false);
        }

        final Record rec = model.record();
        pricePanel.setPriceClickListener( v -> onPriceClick( rec, v ) );
        // When redirection is on, the other details screen starts and this one finishes, but the
        // rest of this method still runs.
        if( ControlRegistry.instance().features().redirectContractDetails() ) {
            switchContractDetails();
        }

        for( BaseCdSectionWrapper wrapper : (Collection<BaseCdSectionWrapper>) sections.values() ) {
            wrapper.onResume();
        }
    }

    public void openFullScreenChart() {
        showFullScreenChart( false );
    }

    /**
     * Hides the floating button while the content scrolls.
     */
    public void initScrollListener() {
        // Set again on each resume. Scrolls reach the floating button controller only when the
        // vertical position changed and the buttons panel is visible.
        NestedScrollView view = scrollView;
        if( view != null ) {
            view.setOnScrollChangeListener( new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange ( NestedScrollView v, int scrollX,int scrollY, int oldScrollX, int oldScrollY) {
                    if (oldScrollY != scrollY && buttonsPanel.isVisible() ) {
                        floatingButtonController.onScroll( false, scrollY );
                    }
                }
            } );
        }
    }

    @Override
    public void onSaveInstanceStateGuarded( final Bundle outState ) {
        super.onSaveInstanceStateGuarded( outState );

        // All sections write into the same bundle.
        for( BaseCdSectionWrapper wrapper : (Collection<BaseCdSectionWrapper>) sections.values() ) {
            wrapper.saveState( outState );
        }
    }

    @Override
    public void onRestoreInstanceStateGuarded( Bundle savedInstanceState ) {
        super.onRestoreInstanceStateGuarded( savedInstanceState );

        // Each section reads back from the same bundle that onSaveInstanceStateGuarded filled.
        for( BaseCdSectionWrapper wrp : (Collection<BaseCdSectionWrapper>) sections.values() ) {
            wrp.restoreState( savedInstanceState );
        }
    }

    private void updateTradingMode(final String tradingMode, final boolean showAD) {
        // The banner exists only after onCreateGuarded; before that nothing is updated.
        if( banner != null ) {
            banner.setTradingModeLabel( ContractUiUtils.tradingModeLabel( tradingMode ) );
            banner.setTradingModeDescription(ContractUiUtils.tradingModeDescription( tradingMode, showAD) );
        }
    }

    private void initPanels() {
        // Finds the scroll view, puts the notification banner into the preserved container at full
        // width, and builds the buttons panel and floating button controller. initScrollListener
        // and the section callbacks use these later.
        scrollView = (XScroll) findViewById( R.id.contract_details2_layout_content_wrapper );

        final ViewGroup globalNotificationBar = (FrameLayout) findViewById( R.id.global_notification_preserved_container );
        notificationBanner = NotificationBanner.create( this, 2131623964, false, true,
                BaseUIUtil.themeColor( this, 2130970025 ) );
        final ViewGroup.LayoutParams secLinkingSwitchAccountViewLp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        globalNotificationBar.addView( notificationBanner.getView(), secLinkingSwitchAccountViewLp );

        buttonsPanel = new ButtonsPanelAdapter( new ContractDetailsSectionListener() {
            @Override
            public boolean hasPosition() { return ContractDetailsActivity2.this.hasPosition(); }

            @Override
            public void onButtonClick( final int btnId ) {
                // Buy and sell open order entry with sides 'B' and 'S'. Both trading permission
                // buttons open the same screen for the contract's conid: trading_allowed_button
                // passes false and btn_open_simplified_account passes true.
                if( btnId == R.id.btn_trade_open_buy ) {
                    ContractDetailsActivity2.this.openOrderEntry( 'B', false, null );
                } else if( btnId == R.id.btn_trade_open_sell ) {
                    ContractDetailsActivity2.this.openOrderEntry( 'S', false, null );
                } else if( btnId == R.id.btn_trade_close_position ) {
                    ContractDetailsActivity2.this.closePosition();
                } else if( btnId == R.id.trading_allowed_button ) {
                    ActivityNavigator.openTradingPermissions( ContractDetailsActivity2.this, model.details().getConidExchange().conid(), false );
                } else if( btnId == R.id.btn_open_simplified_account ) {
                    ActivityNavigator.openTradingPermissions( ContractDetailsActivity2.this, model.details().getConidExchange().conid(), true );
                }
            }

            @Override
            public boolean isChartAvailable() { return ContractDetailsActivity2.this.isChartAvailable(); }

            @Override
            public boolean isChartVisible() { return ContractDetailsActivity2.this.isChartVisible(); }

            @Override
            public View getSharePanel() { return ContractDetailsActivity2.this.findViewById( R.id.share_panel_layout ); }

            @Override
            public FragmentActivity getActivity() { return ContractDetailsActivity2.this; }

            @Override
            public Record getRecord() { return model.record(); }

            @Override
            public boolean isTradingEnabled() { return ContractDetailsActivity2.this.isTradingEnabled(); }
        } );

        floatingButton = (FloatingActionButton) findViewById( R.id.floating_action_button );
        BaseUIUtil.setAutomationId( floatingButton, null, "FLOATING_BTN" );

        final View factButtonBottomAnchor = findViewById( 2131428068 );
        // The floating button is driven from the buttons panel's view, the floating button area
        // height and the screen's bottom offset.
        floatingButtonController = new FloatingButtonController( floatingButton, buttonsPanel.getView(), (int)ResourceStrings.getDimension( R.dimen.contractdetails2_fab_area_height ), ScreenMetrics.bottomOffset( this ), factButtonBottomAnchor );
        floatingButtonController.init();
    }

    /**
     * Rebuilds the sections from the visible section ids.
     */
    private void rebuildSections() {
        // Old wrappers are destroyed and their views removed before the sections are built again
        // from the current visibility.
        clearSections();
        initSections( model.contract() );
    }

    @Override
    public void onChartStarted( final boolean chartRestored ) {
        getSubscription().onChartStarted( chartRestored );
    }

    @Override
    public void onActivityResultGuarded( final int requestCode, final int resultCode, final Intent data ) {
        // && binds tighter than ||, so any ESG preferences result refreshes, while a fundamentals
        // result refreshes only with RESULT_ESG_UPDATED. Example: a fundamentals result with
        // another code goes to super. The refresh is a JSON action message to the ESG section's
        // web view.
        if( requestCode == RequestCodes.ESG_PREFERENCES || requestCode == RequestCodes.FUNDAMENTALS_WEB_APP && resultCode == FundamentalsWebAppActivity.RESULT_ESG_UPDATED ) {
            final BaseCdSectionWrapper wrapper = getSection(SectionDescriptor.idFor("esg"));
            if(wrapper instanceof WebAppCdSection) {
                final PerformanceDetailsWebViewWrapper webView = ((WebAppCdSection)wrapper).getWebAppView();
                if( webView != null ) {
                    webView.sendMessage( "{\"action\":\"refresh\"}" );
                } else {
                    Logger.logError("ContractDetailsActivity2.onActivityResultGuarded can't refresh ESG section. Web view wrapper not found");
                }
            } else {
                Logger.logError("ContractDetailsActivity2.onActivityResultGuarded can't refresh ESG section. Section not found");
            }
        } else {
            super.onActivityResultGuarded( requestCode, resultCode, data );
        }
    }

    @Override
    public Dialog onCreateDialog( final int id, final Bundle b ) {
        // Dialog 40 is built only while a chart exists; otherwise it falls through to super. A
        // null info dialog for 86 also falls through. The share confirmation (12) is built only
        // while the order sheet is showing, which is marked as having its dialog open. Dialog 105
        // comes from super with a dismiss listener added.
        if( id == 84 ) {
            return new JsMessageDialog( this, b );
        } else if( id == 40 && chartAdapter != null ) {
            boolean isNightMode = supportsDarkChart() && ThemeUtil.isNightMode( this );
            return new ChartSettingsDialog( this, chartAdapter, model.record(),subscription,isNightMode );
        } else if( id == 86 ) {
            final Dialog d = ChartUtils.createInfoDialog( b, this );
            if( d != null ) {
                return d;
            }
        } else if( id == 12 ) {
            final ContractDetailsOrderBottomSheet  orderBottomSheet = (ContractDetailsOrderBottomSheet)getSupportFragmentManager().findFragmentByTag( "ORDER_SHEET" );
            if( orderBottomSheet != null ) {
                orderBottomSheet.setCancelDialogShown( true );
                return BaseUIUtil.confirmDialog( getHostActivity(),
                        ResourceStrings.string( R.string.SHARE_ORDER_CONTENT_MESSAGE ),
                        R.string.SHARE_BUTTON,
                        R.string.CANCEL,
                        () -> onShareConfirmed( orderBottomSheet ), () -> onShareCancelled( orderBottomSheet ) );
            }
        }
        if( id == 105 ) {
            final Dialog d = super.onCreateDialog( id, b );
            d.setOnDismissListener( dis -> onAdvancedQuoteDialogDismissed( dis ) );
            return d;
        }

        return super.onCreateDialog( id, b );
    }

    @Override
    public void onDestroy() {
        // Sections and partition sections are destroyed after super. The chart is destroyed, and
        // ChartAdapter's static frozen state is set only when the activity is not being recreated;
        // the return skips only that step.
        super.onDestroy();
        for(final BaseCdSectionWrapper wrp: (Collection<BaseCdSectionWrapper>)sections.values()) {
            wrp.destroy();
        }
        sections.clear();
        for(final PnlSection psw: (Collection<PnlSection>) partitionSections.values()) {
            psw.destroy();
        }
        partitionSections.clear();


        if( chartAdapter != null ) {
            chartAdapter.destroy();

            if( getLifecycleState().isRecreating() ) {
                return;
            }
            ChartAdapter.setFrozen(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // No menu is created when there are no config items.
        if( Logger.isEmpty( getConfigItems() ) ) {
            return false;
        }

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public void onStopGuarded() {
        // The clarification UI is dismissed before super stops the screen.
        clarificationLogic.dismiss();
        super.onStopGuarded();
    }

    @Override
    public Record getRecord() {
        return model.record();
    }

    @Override
    public String getSource() {
        // The source is read from the launching intent.
        return ContractUiUtils.source( getIntent() );
    }

    @Override
    public int getToolbarLayoutId() {
        return 2131625641;
    }

    @Override
    public int getHeaderLayoutRes() {
        // Returns the same resource as getToolbarLayoutId.
        return getToolbarLayoutId();
    }

    @Override
    public View.OnClickListener getTitleClickListener() {
        // A tap on the title opens the options web app.
        return view -> onTitleClick( view );
    }

    public double lastPrice() {
        // Parses the record's last price text on each call.
        return BaseUIUtil.parsePrice( model.record().lastPriceText() );
    }

    @Override
    public void onContractChanged() {}

    private void onShareConfirmed( final ContractDetailsOrderBottomSheet orderBottomSheet ) {
        // removeDialog drops the managed dialog, so the next showDialog(12) builds it again with
        // the sheet showing then; the sheet then refreshes its allocation.
        final Activity activity = (BaseActivity) getHostActivity();
        if (activity != null) {
            activity.removeDialog( 12 );
            orderBottomSheet.refreshAllocation();
        }
    }

    private void onShareCancelled( final ContractDetailsOrderBottomSheet orderBottomSheet ) {
        final Activity activity = (BaseActivity) getHostActivity();
        if (activity != null) {
            activity.removeDialog( 12 );
            // Cancelling clears the sheet's dialog flag that onCreateDialog set.
            orderBottomSheet.setCancelDialogShown( false );
        }
    }

    private void onAdvancedQuoteDialogDismissed( DialogInterface di ) {
        // Runs when the first-time dialog 105 closes, so the new mode hint follows it.
        suggestNewMode();
    }
}
