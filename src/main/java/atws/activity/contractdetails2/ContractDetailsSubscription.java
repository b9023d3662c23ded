/*
 * Keeps one contract details screen's subscriptions together as children of one parent
 * subscription. The constructor builds the live orders model and registers with
 * SubscriptionManager, where findByRequestId later finds it. onResume starts the live orders, and
 * onPause stops them and then pauses and drops every REST web app section. Section subscriptions
 * are made on demand by getOrCreateSection and kept by id; onSectionsInitialized destroys those
 * with no section on the screen and binds the rest. Market data and performance children are made
 * once and bound the first time, and closeCombo opens an order ticket for one leg parsed from the
 * combo conidEx.
 */
package atws.activity.contractdetails2;

import app.attrs.SubscriptionManager;
import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.SecurityType;
import app.navigation.ServiceLocator;
import app.orders.table.OrderRow;
import app.orders.table.OrdersModel;
import app.performance.PerformanceDetailsPage;
import app.webapps.MFundsWebCommand;

import android.app.Activity;
import android.content.Intent;

import atws.activity.melneno.restapiwebapp.RestWebAppPanel;
import atws.activity.melneno.restapiwebapp.RestWebAppSectionSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.base.ChartCallbacksBase;
import atws.shared.chart.ChartView;
import atws.shared.chart.RequestBundles;
import atws.shared.persistent.SectionDescriptor;

import control.Record;

import contractdetails.ContractDetailsData;

import columns.ColumnIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import orders.OrdersStatusFilter;

import org.json.JSONException;
import org.json.JSONObject;

import portfolio.PortfolioUtils;

import resources.ResourceStrings;

import common.StringUtils;

import utils.Logger;
import utils.TaggedLogger;

/**
 * Subscription for contract details activity: manages live orders, section and web app subscriptions.
 */
public abstract class ContractDetailsSubscription extends ContractDetailsSubscription3 {

    /**
     * Logger of this subscription.
     */
    public static final TaggedLogger LOG = new TaggedLogger("ContractDetailsSubscription2: ");

    /**
     * List of columns for contract live orders table model
     */
    public static final List LIVE_ORDERS_COLUMNS = Arrays.asList(new Integer[] {
            ColumnIds.STATUS, ColumnIds.SIDE, ColumnIds.QUANTITY,
            ColumnIds.TYPE, ColumnIds.LIMIT_PRICE, ColumnIds.PRICE, ColumnIds.TIME_IN_FORCE, ColumnIds.DESCRIPTION});

    /**
     * Call and put leg conids used to close the combo, filled by parseConidEx. Both are null when
     * the combo conidEx is empty or fails to parse.
     */
    public String closeCallConid;
    public String closePutConid;
    /**
     * The combo conidEx that parseConidEx last handled; a later call with an equal value returns
     * at once and keeps the legs already found.
     */
    public String lastConidEx;
    /**
     * Made by subscribePerformanceIfNeeded, only for supported symbols that have a conidExchange;
     * until then it is null and updateQtyForPerformanceDetails only logs.
     */
    public PerformanceDetailsPage performanceSubscription;
    /**
     * Market data child made on the first subscribeChartIfNeeded call that finds a conidExchange;
     * later calls only change its conidEx.
     */
    public MFundsWebCommand marketDataSubscription;

    /**
     * Built once per subscription; startLiveOrders and stopLiveOrders follow onResume and onPause.
     */
    public final OrdersModel liveOrdersModel;

    /**
     * Held only for getOrderRow and setOrderRow; nothing else here reads it.
     */
    public OrderRow positionModel;
    /**
     * Maps a section id to its ContractDetailsSubscription2. getOrCreateSection fills it, and
     * destroyUnmatchedSections and clearSections empty it. Unlike restApiSections it is a plain
     * HashMap.
     */
    public Map sectionsById = new HashMap();

    /**
     * Maps a section id to its RestWebAppSectionSubscription inside Collections.synchronizedMap.
     * clearRestApiSections empties it on each pause, so subscribeRestApiSection builds each web
     * app again after that.
     */
    public final Map restApiSections = Collections.synchronizedMap(new HashMap());

    public ContractDetailsSubscription(ContractDetailsActivity2 activity, final Record r) {
        super(BaseSubscription.createKey(activity), r);
        // The model gets a mutable copy of the columns, because Arrays.asList gives a fixed-size
        // list that is shared by every instance.
        liveOrdersModel = new OrdersModel(r.getConidExchange(), new ArrayList(LIVE_ORDERS_COLUMNS)) {
            @Override
            public String getModelName() {
                return "ContractDetailsSubscription2.ContractLiveOrdersTableModel";
            }

            /**
             * @return Title for live orders.
             */
            @Override
            public String getTitle() {
                return ResourceStrings.get(2132085111);
            }

            /**
             * @return Extended set of columns for live orders table model.
             */
            @Override
            public List getColumns() {
                // Builds a new list on each call, the base columns followed by EXTENDED_COLUMNS,
                // so repeated calls never grow the base model's list.
                List _columns = new ArrayList(super.getColumns());
                _columns.addAll(OrdersModel.EXTENDED_COLUMNS);
                return _columns;
            }

            @Override
            public String getKeyPrefix() {
                return "cd";
            }
        };
        // All order statuses are shown, and this filter choice is not persisted.
        liveOrdersModel.getFilter().setStatusFilter(OrdersStatusFilter.ALL);
        liveOrdersModel.getFilter().setPersistent(false);
        // The model reaches the view here only for records that RequestBundles.supportsLiveOrders
        // accepts; updateLiveOrders and restoreTableState set it without that check.
        if (RequestBundles.supportsLiveOrders(r)) getActivityView().setLiveOrdersModel(liveOrdersModel);

        // Registration is what lets findByRequestId find this subscription later.
        SubscriptionManager.addSubscription(this);
    }

    /**
     * Looks up a registered subscription by a key made from the screen's class name and the
     * request id, and returns its activity view as chart callbacks, or null when nothing is
     * registered. The cast throws ClassCastException if a subscription of another type holds that
     * key.
     */
    public static ChartCallbacks findByRequestId(int requestId) {
        String viewKey = ContractDetailsActivity2.class.getName();
        ContractDetailsSubscription3 sub = (ContractDetailsSubscription) SubscriptionManager.getSubscription(new BaseSubscription.SubscriptionKey(viewKey, requestId));
        return sub != null ? (ChartCallbacks) sub.getActivityView() : null;
    }

    /**
     * Opens the order entry screen for one combo leg, given as its conidEx, marked as an option
     * and carrying the record's description. Nothing happens when no activity is attached.
     */
    private void openOrderDialog(final String conidEx) {
        ContractDetailsActivity2 activity = (ContractDetailsActivity2) getActivity();
        if (activity != null) {
            double tickSize = activity.getTickSize();
            // A positive getTickSize value picks 'S' and zero or less picks 'B', so 0.05 gives
            // 'S'. The same value is also passed as the order size extra.
            char side = tickSize > 0D ? 'S' : 'B';
            ContractDetailsData data = new ContractDetailsData(
                    new Contract.ContractDetailsLaunchBuilder(new ConidExchange(conidEx))
                            .withDescription(getRecord().getContractInfo().getDescription()).withSecType(SecurityType.OPTION.getCode()).build());
            Intent i = new Intent(activity.getBaseContext(), ServiceLocator.getPageIntentFactory().getOrderEntryActivity());
            i.putExtra("atws.contractdetails.data", data);
            i.putExtra("atws.act.contractdetails.orderSize", tickSize);
            i.putExtra("atws.act.contractdetails.orderSide", side);
            i.putExtra("atws.activity.orders.sameRecord", true);
            i.putExtra("atws.activity.order.open.combo.conid", getRecord().getConidEx());
            i.putExtra("atws.act.contractdetails.orderCloseSide", true);
            // Flags this subscription for refresh before the order ticket takes over the screen.
            setNeedsRefresh(true);
            activity.startActivity(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        startLiveOrders();

        LOG.log("CDSubscription2  subscribed", true);
    }

    @Override
    public void onPause() {
        // Live orders stop before the parent pauses, and the REST web app sections are dropped
        // after it, so the next resume starts with none of them.
        stopLiveOrders();

        super.onPause();

        clearRestApiSections();

        LOG.log("CDSubscription2  unsubscribed", true);
    }

    @Override
    public void onActivityDetached(Activity activity) {
        onActivityAttach((ContractDetailsActivity2) activity);
    }

    @Override
    public void onActivityAttached(Activity activity) {
        onActivityDetach((ContractDetailsActivity2) activity);
    }

    /** The screen's chart: its activity view (createActivityView makes it). */
    public ChartCallbacks getChartCallbacks() {
        // The cast holds because createActivityView here makes a ChartCallbacks, unless a subclass
        // returns another view.
        return (ChartCallbacks) getActivityView();
    }

    @Override
    public ChartCallbacksBase createActivityView() {
        // The chart mode comes from the subclass through getChartMode.
        return new ChartCallbacks(this, false, getChartMode());
    }

    @Override
    public SurvivalLevel getSurvivalLevel() {
        return SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
    }

    @Override
    public void onDetach(Activity activity) {
        releaseSectionViews((ContractDetailsActivity2) activity);
    }

    /**
     * Resets the live orders model, then unbinds and cleans up the performance and market data
     * children if they exist. Only after that does it run the parent's onDetach.
     */
    public void releaseSectionViews(ContractDetailsActivity2 activity) {
        if (liveOrdersModel != null) liveOrdersModel.reset();
        if (performanceSubscription != null) {
            performanceSubscription.unbindActivity(activity);
            performanceSubscription.cleanup();
        }

        if (marketDataSubscription != null) {
            marketDataSubscription.unbindActivity(activity);
            marketDataSubscription.cleanup();
        }
        super.onDetach(activity);
    }

    /**
     * Destroys each section subscription whose id has no section on the screen. Matches are
     * gathered first and removed in a second loop, because removing from sectionsById while
     * iterating its values would throw ConcurrentModificationException.
     */
    public void destroyUnmatchedSections(ContractDetailsActivity2 activity) {
        List toBeRemoved = new ArrayList();
        for (Iterator i = sectionsById.values().iterator(); i.hasNext(); ) {
            ContractDetailsSubscription2 sub = (ContractDetailsSubscription2) i.next();
            BaseCdSectionWrapper section = activity.getSection(sub.getSectionId());
            if (section == null) toBeRemoved.add(sub);
        }

        for (Iterator i = toBeRemoved.iterator(); i.hasNext(); ) {
            ContractDetailsSubscription2 sub = (ContractDetailsSubscription2) i.next();
            logger().log(String.format(".unsubscribeSectionSubscriptionWithoutUI: %s has no GUI, destroying", sub.toString()));
            // Each subscription is unsubscribed before it leaves the map and the child list.
            sub.updateStatusSubscription(true);
            sectionsById.remove(sub.getSectionId());
            removeChild(sub);
        }
    }

    /**
     * isPut picks the put leg, otherwise the call leg; when that leg is empty or missing, the call
     * only logs.
     */
    public void closeCombo(boolean isPut) {
        final Record r = getRecord();
        // Parsing on every call costs little, because parseConidEx returns at once when the value
        // has not changed.
        parseConidEx(r.getComboConidEx());

        String conidEx = isPut ? closePutConid : closeCallConid;
        if (StringUtils.isEmpty(conidEx)) {
            LOG.err("Unable to close part of combo due to missing legs info !");
            return;
        }

        openOrderDialog(conidEx);
    }

    public abstract ChartView.Mode getChartMode();

    public RestWebAppSectionSubscription getRestApiSection(SectionDescriptor sectionKey) {
        return (RestWebAppSectionSubscription) restApiSections.get(sectionKey.getId());
    }

    /**
     * Returns the section subscription for the id, creating it on first use. The
     * RELATED_POSITIONS, CONTRACT_RECORD, DEFAULT, CONTRACT_SECTION and CONTRACT_SUMMARY ids get
     * their own classes, and any other id gets the plain ContractDetailsSubscription2. A new one
     * is stored and added as a child, so later calls with the same id return the same object.
     */
    public ContractDetailsSubscription2 getOrCreateSection(Activity activity, String id) {
        ContractDetailsSubscription2 secSub = (ContractDetailsSubscription2) sectionsById.get(id);
        if (secSub == null) {
            if (SectionDescriptor.RELATED_POSITIONS.getId().equals(id)) {
                secSub = new RelatedPositionsController(activity);
            } else if (SectionDescriptor.CONTRACT_RECORD.getId().equals(id)) {
                secSub = new ContractRecordSection(activity);
            } else if (SectionDescriptor.DEFAULT.getId().equals(id)) {
                secSub = new ContractDetailsDefaultSubscription(activity);
            } else if (SectionDescriptor.CONTRACT_SECTION.getId().equals(id)) {
                secSub = new ContractDetailsSectionSubscription(activity);
            } else if (SectionDescriptor.CONTRACT_SUMMARY.getId().equals(id)) {
                secSub = new ExpandLogic(activity);
            } else {
                secSub = new ContractDetailsSubscription2(activity, id);
            }
            sectionsById.put(id, secSub);
            addChild(secSub);
        }
        return secSub;
    }

    /**
     * Parses the combo conidEx and stores the conids used to close its call and put parts.
     *
     * @param conidEx combo conidEx value
     */
    public final void parseConidEx(String conidEx) {
        if (StringUtils.areEqual(lastConidEx, conidEx)) return;

        if (StringUtils.isEmpty(conidEx)) {
            closeCallConid = null;
            closePutConid = null;
        } else {
            try {
                // Expects a JSON object with CLSC (call) and CLSP (put) keys. On a parse error both
                // legs are cleared, and lastConidEx is still updated, so the same bad value is not
                // parsed again.
                JSONObject jo = new JSONObject(conidEx);
                // optString gives an empty string, not null, for a missing key, and closeCombo's
                // isEmpty check treats that as no leg. For example, {"CLSC":"x"} sets the call leg
                // to x and leaves the put leg empty.
                closeCallConid = jo.optString("CLSC");
                closePutConid = jo.optString("CLSP");
            } catch (JSONException e) {
                closeCallConid = null;
                closePutConid = null;
                logger().err("PositionAdapter: cannot parse conidEx " + e);
            }
        }

        lastConidEx = conidEx;
    }

    public OrdersModel getLiveOrdersModel() {
        return liveOrdersModel;
    }

    /**
     * Sets the live orders model on the view without the supportsLiveOrders check and gives the
     * security type to each section. ContractDetailsDefaultSubscription needs that type before its
     * isReadyToShow can return true.
     */
    public void updateLiveOrders(SecurityType securityType) {
        getActivityView().setLiveOrdersModel(liveOrdersModel);
        for (Iterator i = sectionsById.values().iterator(); i.hasNext(); ) {
            ContractDetailsSubscription2 s = (ContractDetailsSubscription2) i.next();
            s.setMarketType(securityType);
        }
    }

    /** The page knows its contract's security type: the live orders and every section get it. */
    public void setSecType(SecurityType securityType) {
        updateLiveOrders(securityType);
    }

    /** The page has built its sections: the section subscriptions of sections it no longer shows go. */
    public void onSectionsInitialized(ContractDetailsActivity2 activity) {
        // Pruning comes first, so only sections still on the screen are bound to it.
        destroyUnmatchedSections(activity);
        for (Object section : sectionsById.values()) {
            ((ContractDetailsSubscription2) section).bindActivity(activity);
        }
    }

    /** The page's chart has started (or was restored): its market data child is subscribed once. */
    public void onChartStarted(boolean chartRestored) {
        subscribeChartIfNeeded();
    }

    public void onActivityAttach(ContractDetailsActivity2 activity) {
        if (activity.getChartController() != null) activity.detachChart();
        super.onActivityDetached(activity);
    }

    public void onActivityDetach(ContractDetailsActivity2 activity) {
        if (activity.getChartController() != null) activity.attachChart();
        super.attachActivity(activity, activity.getDataProvider());
    }

    /** This (retained) subscription is the one of the record: the same contract. */
    public boolean matches(Record record) {
        // A null on either side gives false, even when both records are null.
        Record own = getRecord();
        return record != null && own != null && StringUtils.areEqual(own.getConidEx(), record.getConidEx());
    }

    public OrderRow getOrderRow() {
        return positionModel;
    }

    public void setOrderRow(OrderRow positionModel) {
        this.positionModel = positionModel;
    }

    /**
     * Does nothing without a conidExchange. The first call makes the market data child, adds it,
     * binds it to the current activity and subscribes it. Every call sets the conidEx, so later
     * calls only retarget the child.
     */
    public void subscribeChartIfNeeded() {
        ConidExchange ce = getRecord().getConidExchange();
        if (ce == null) {
            return;
        }
        boolean init = false;
        if (marketDataSubscription == null) {
            marketDataSubscription = new MFundsWebCommand();
            addChild(marketDataSubscription);
            init = true;
        }
        marketDataSubscription.setConidEx(ce.toConidEx());
        if (init) {
            marketDataSubscription.bindActivity(getActivity());
            marketDataSubscription.setSubscribed(true);
        }
    }

    public void subscribePerformanceIfNeeded(ContractDetailsActivity2 activity) {
        // Only symbols that PerformanceDetailsPage supports get a performance child. The rest
        // follows subscribeChartIfNeeded, but binds to the activity passed in.
        if (!PerformanceDetailsPage.isSymbolSupported(getRecord().getSymbol())) {
            return;
        }

        final ConidExchange ce = getRecord().getConidExchange();
        if (ce == null) {
            return;
        }
        boolean init = false;
        if (performanceSubscription == null) {
            performanceSubscription = new PerformanceDetailsPage();
            addChild(performanceSubscription);
            init = true;
        }
        performanceSubscription.setConidEx(ce.toConidEx());
        if (init) {
            performanceSubscription.bindActivity(activity);
            performanceSubscription.setSubscribed(true);
        }
    }

    @Override
    public String getTag() {
        return "ContractDetailsSubscription2";
    }

    /**
     * Connects a REST web app section's view to its subscription. The subscription is created once
     * per section id through the panel's createWebApp, then stored, added as a child and bound to
     * the current activity.
     */
    public void subscribeRestApiSection(SectionDescriptor sectionKey, RestWebAppPanel sectionUI) {
        final Record record = getRecord();
        RestWebAppSectionSubscription subscription = (RestWebAppSectionSubscription) restApiSections.get(sectionKey.getId());
        if (subscription == null) {
            subscription = sectionUI.createWebApp(sectionKey, sectionUI.isReadyToShow(), record);
            restApiSections.put(sectionKey.getId(), subscription);
            addChild(subscription);
            subscription.bindActivity(getActivity());
        }
        final app.performance.PerformanceDetailsWebViewWrapper webView = sectionUI.getWebAppView();
        // A view that differs from the one the subscription holds, as after the screen is rebuilt,
        // is linked to the subscription in both directions.
        if (webView != null && subscription.getViewWrapper() != webView) {
            webView.setSubscription(subscription);
            subscription.setConsumer(webView);
        }
        // The conid is worked out only while the subscription has none.
        if (Logger.isNull(subscription.getConId())) {
            // The conid starts at Integer.MAX_VALUE. Listed and option types parse the record's
            // conid string, and other types take the conidExchange's conid. A failed parse leaves
            // the start value, and setConId runs only when StringUtils.isUnset rejects the result.
            int conid = Integer.MAX_VALUE;
            SecurityType type = SecurityType.fromCode(record.getSecType());
            if (type.isListed() || type == SecurityType.OPTION) {
                String conidString = record.getConidString();
                if (StringUtils.isNotEmpty(conidString)) {
                    try {
                        conid = Integer.parseInt(conidString);
                    } catch (NumberFormatException e) {
                        logger().err(".subscribeForRestApiWebappSections. Conid parse error. Conid value = " + conidString);
                    }
                }
            } else if (record.getConidExchange() != null) {
                conid = record.getConidExchange().getConid();
            }
            if (!StringUtils.isUnset(conid)) {
                subscription.setConId(conid);
            }
        }

        if (StringUtils.isEmpty(subscription.getConidEx())) {
            subscription.setConidEx(record.getConidEx());
        }

        // Subscribes only when this parent is subscribed and a view is attached; otherwise the
        // subscription stays unsubscribed until a later call.
        if (isSubscribed() && !subscription.isSubscribed() && subscription.getViewWrapper() != null) {
            subscription.setSubscribed(true);
        }
    }

    public final void startLiveOrders() {
        // The isActive check keeps a second call from showing the model twice, and stopLiveOrders
        // mirrors it for hiding.
        if (liveOrdersModel != null && !liveOrdersModel.isActive()) liveOrdersModel.onShown();
    }

    /**
     * Each section is unsubscribed before it is removed, and the map is cleared only after the
     * loop. Also clears ControlRegistry subscriptions.
     */
    public void clearSections() {
        for (Iterator i = sectionsById.values().iterator(); i.hasNext(); ) {
            ContractDetailsSubscription2 s = (ContractDetailsSubscription2) i.next();
            s.updateStatusSubscription(true);
            removeChild(s);
        }
        sectionsById.clear();
        control.ControlRegistry.getInstance().clearSubscriptions();
    }

    /** The screen whose research section gets the record's research data (set once it started). */
    public ContractDetailsActivity2 researchHost;
    /**
     * The last data the research page accepted. It keeps updateResearch from sending the same data
     * again, and subscribeResearch clears it.
     */
    public String lastResearchData;

    /** The research section has started: the screen's research data goes to its page from now on. */
    public void subscribeResearch(ContractDetailsActivity2 activity) {
        researchHost = activity;
        lastResearchData = null;
    }

    /** The record's research data goes to the research page when it changed. */
    public void updateResearch(Record record) {
        final ContractDetailsActivity2 host = researchHost;
        final String data = record.researchData();
        // Nothing is sent before subscribeResearch, when there is no data, or when the data equals
        // what the page last accepted.
        if (host == null || data == null || data.equals(lastResearchData)) {
            return;
        }
        final app.performance.PerformanceDetailsWebViewWrapper page = host.webViewWrapper(SectionDescriptor.RESEARCH.getKey());
        // lastResearchData changes only when sendMessage reports success, so data the page did not
        // take is sent again on the next record update.
        if (page != null && page.sendMessage(data)) {
            lastResearchData = data;
        }
    }

    /** The embedded (server-driven) web section has started: its page loads from the web app host. */
    public void subscribeEmbeddedWeb() {
        // Needs both the configured web app host and an attached screen; the host string is also
        // the key used to find the web view.
        final String host = atws.shared.persistent.PersistentConfig.instance.getWebAppHost();
        final ContractDetailsActivity2 activity = (ContractDetailsActivity2) getActivity();
        if (host == null || activity == null) {
            LOG.err("subscribeEmbeddedWeb: no web app host or screen yet");
            return;
        }
        final app.performance.PerformanceDetailsWebViewWrapper page = activity.webViewWrapper(host);
        if (page != null) {
            page.loadUrl(host, null);
        }
    }

    /** The screen rebuilt its sections: the new orders table shows the kept live orders model. */
    public void restoreTableState() {
        getActivityView().setLiveOrdersModel(liveOrdersModel);
    }

    public final void stopLiveOrders() {
        if (liveOrdersModel != null && liveOrdersModel.isActive()) liveOrdersModel.onHidden();
    }

    public final void clearRestApiSections() {
        // Iterates over a copy of the values, because iterating a synchronizedMap's view directly
        // requires holding its lock. The map is cleared only after every subscription has been
        // paused and removed as a child.
        for (Object item : new ArrayList(restApiSections.values())) {
            RestWebAppSectionSubscription subscription = (RestWebAppSectionSubscription) item;
            subscription.onPause();
            removeChild(subscription);
        }
        restApiSections.clear();
    }

    /**
     * Sends the record's position as the performance quantity, or 1 when it is not a valid number.
     * A value that passes isValidNumber but fails Integer.parseInt, such as "2.5", also leaves 1
     * and logs an error.
     */
    public void updateQtyForPerformanceDetails(Record r) {
        if (performanceSubscription == null) {
            logger().log(".updateQtyForPerformanceDetails can't update qty. Performance details subscription is null");
            return;
        }
        final String sqty = r.getPosition();
        int qty = 1;
        if (PortfolioUtils.isValidNumber(sqty)) {
            try {
                qty = Integer.parseInt(sqty);
            } catch (NumberFormatException e) {
                logger().err(".subscribeForPerformanceDetailsIfNeeded can't parse position to int. Position: " + sqty);
            }
        }
        performanceSubscription.setQuantity(qty);
    }
}
