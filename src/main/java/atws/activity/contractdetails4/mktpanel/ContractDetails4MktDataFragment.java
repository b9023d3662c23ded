/*
 * Shows a contract's market data panel: a horizontal grid of fields filled by a SydaLioAdapter
 * bound to the section record, plus a second tab holding the underlying contract's summary and its
 * own field grid. A disclosure line with a status and a minutes countdown sits under the first
 * tab. The nested MktDataSubscription re-renders that line once a second through a main-thread
 * Handler task, and it keeps a FragmentRecordBinder for the underlying record that it attaches,
 * detaches, subscribes and unsubscribes as the fragment's lifecycle goes. Record loads enter
 * through onRecordLoaded, which refreshes the grid, sets tab visibility and selection, lazily
 * creates the underlying panel and subscription, and updates the disclosure. Updates to the
 * underlying record come back through the binder's notifyFragment to UnderlyingPanel.updateRecord.
 */
package atws.activity.contractdetails4.mktpanel;

import app.contract.CommissionInfo;
import app.contract.SecurityType;

import sydalio.SydaLioAdapter;
import sydalio.ColumnItemDecoration;

import app.navigation.ServiceLocator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.ContractDetails4BaseFragment;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.activity.contractdetails4.ContractDetails4FragmentHost;
import atws.activity.contractdetails4.ContractDetails4RecordAware;
import atws.activity.contractdetails4.FragmentRecordBinder;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.ContractSummaryPanel;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableLayoutProvider;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;
import atws.shared.util.RequestCodes;
import atws.shared.util.UserSettings;

import column.WebAppColumnsDescriptorWrapper;

import com.google.android.material.tabs.TabLayout;

import contractdetails.ContractDetailsData;

import control.Record;
import control.FieldFilter;
import control.ControlRegistry;

import java.util.List;

import columns.ActionBarConfig;

import org.json.JSONException;

import portfolio.ChooserHolder;

import resources.ResourceStrings;

import subscription.SectionSubscription;

import utils.Logger;

public class ContractDetails4MktDataFragment extends ContractDetails4BaseFragment<ContractDetails4MktDataFragment.MktDataSubscription> {
    public RecyclerView recyclerView;
    public ViewGroup disclosureContainer;
    public TextView statusText;
    public TextView countdownText;
    /**
     * Stays null when WebAppColumnsDescriptorWrapper does not support the contract's security
     * type; updateGridSpan and onRecordLoaded then skip all grid work.
     */
    public SydaLioAdapter mktDataAdapter;
    /**
     * Created at most once, by updateTabSelection, the first time the record has non-empty title
     * text; until then it is null and calls that refresh the underlying data are skipped.
     */
    public UnderlyingPanel underlyingPanel;
    public TabLayout tabLayout;
    public View tabContent;
    /**
     * Optional hook that runUpdateCallback invokes whenever the main grid adapter reports an
     * update; null means nothing runs.
     */
    public Runnable updateCallback;

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131624205, container, false);
    }

    @Override
    public void clearRootView() {
        // Removes the adapter before dropping the view so the RecyclerView lets go of it; the view
        // fields below are nulled so that updateDisclosure, which the refresh task can still call
        // after teardown, stops at its null guard.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        disclosureContainer = null;
        statusText = null;
        countdownText = null;
        mktDataAdapter = null;
        underlyingPanel = null;
        tabLayout = null;
        tabContent = null;
        super.clearRootView();
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Restored in onViewCreatedGuarded, after the tab listener is registered.
        outState.putInt("BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION", tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onViewCreatedGuarded(final View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.under_lying_tab_layout);
        final ContractDetails4SectionFragLogic logic = getSectionLogic();
        SecurityType contractType = logic.requireContractDetailsData().getSecType();
        // The first tab gets a fixed resource string for crypto-style futures and the security
        // type's alias or label for every other type.
        String tabTitle = contractType == SecurityType.CRYPTO_STYLE_FUTURE ?
                ResourceStrings.getString(2132085890) : contractType.getAliasOrLabel();
        tabLayout.getTabAt(0).setText(tabTitle);
        if (WebAppColumnsDescriptorWrapper.isSupported(contractType)) {
            // The adapter's change callback goes through runUpdateCallback, so it reaches whatever
            // Runnable setUpdateCallback stored.
            mktDataAdapter = new SydaLioAdapter(requireActivity(), logic.getRecord(), this::runUpdateCallback);
        }
        recyclerView = view.findViewById(R.id.cd4mktDataPanelLayout);
        disclosureContainer = view.requireViewById(R.id.crypto_style_disclosure_container);
        statusText = view.requireViewById(R.id.crypto_style_status);
        countdownText = view.requireViewById(R.id.crypto_style_countdown);
        view.requireViewById(R.id.crypto_style_info).setOnClickListener(ContractDetails4MktDataFragment::onPerpetualDisclosureClick);
        // Called now because the views it needs are already bound; tabLayout still has its default
        // selection, so the disclosure may show straight away.
        updateDisclosure(logic.getRecord());
        // The grid is horizontal, so the span count is the number of rows; 4 is only a start value
        // that updateGridSpan replaces.
        final GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 4);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (ContractDetails4MktDataFragment.this.mktDataAdapter != null) {
                    // An item whose view type is Integer.MAX_VALUE takes every span, so it fills a
                    // whole column of the horizontal grid; every other item takes one cell.
                    if (ContractDetails4MktDataFragment.this.mktDataAdapter.getItemViewType(i) == Integer.MAX_VALUE) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
                return -1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        if (mktDataAdapter != null) {
            recyclerView.setAdapter(mktDataAdapter);
        }
        recyclerView.addItemDecoration(new ColumnItemDecoration());
        // Must run after the layout manager is set, because updateGridSpan casts and resizes it.
        updateGridSpan();
        // Captured once so the tab listener below re-checks the disclosure against this same
        // record object.
        final Record record = logic.getRecord();
        tabContent = view.findViewById(R.id.crypto_style_section);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // True when the second tab (index 1) is chosen: the main grid is hidden and the
                // underlying section is shown. Because the disclosure requires tab 0 to be
                // selected, it is re-evaluated on every switch.
                final boolean position = tab.getPosition() == 1;
                BaseUIUtil.setVisibleOrGone(getRecyclerView(ContractDetails4MktDataFragment.this), !position);
                BaseUIUtil.setVisibleOrGone(getTabContent(ContractDetails4MktDataFragment.this), position);
                showDisclosure(ContractDetails4MktDataFragment.this, record);
                PersistentState persistentState = UserPersistentStorage.getInstance();
                if (persistentState != null) {
                    // Passes whether tab 1 is selected to setMuted; this is skipped when no
                    // persistent storage instance exists.
                    persistentState.setMuted(position);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is registered before the saved tab is reselected so that a restored tab 1
        // also flips view visibility; restoring tab 0 only reselects the current tab and fires
        // onTabReselected, which does nothing.
        if (savedInstanceState != null) {
            int tabPosition = savedInstanceState.getInt("BUNDLE_UNDER_LYING_TAB_SELECTED_POSITION");
            TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
            tabLayout.selectTab(tab);
        }
    }

    /**
     * Click handler for perpetual info link button.
     *
     * @param view Link button
     */
    public static void onPerpetualDisclosureClick(View view) {
        UserSettings.openDisclosure("perpetual_style_futures_disclosure", null);
    }

    /**
     * Update disclosure visibility, state and text.
     *
     * @param record main record for this fragment
     */
    public final void updateDisclosure(Record record) {
        final Context context = getContext();
        // Returns early before the view exists or after clearRootView has nulled the views, which
        // can happen when the periodic refresh task fires.
        if (context == null || disclosureContainer == null || statusText == null || countdownText == null || tabLayout == null) {
            return;
        }
        String status = record.getDisclosureStatus();
        Long expires = record.getDisclosureExpiry();
        // Shown only when there is a non-empty status, an expiry time, and the first tab is
        // selected; otherwise the whole container is hidden.
        boolean isVisible = common.StringUtils.isNotEmpty(status) && expires != null && tabLayout.getSelectedTabPosition() == 0;
        BaseUIUtil.setVisibleOrGone(disclosureContainer, isVisible);
        if (isVisible) {
            // Safe to call on every update because startRefresh returns at once when the task is
            // already scheduled; the task keeps reposting itself until stopRefresh.
            getOrCreateSubscription2().startRefresh();
            statusText.setText(BaseUIUtil.wrapBidi(status));
            statusText.setTextColor(BaseUIUtil.getColorForType(status, context));
            boolean hasTime = true;
            // Integer division truncates; for example an expiry 150000 ms away gives 2 minutes,
            // while anything under 60000 ms or already past gives 0 or less and hides the
            // countdown.
            long minutesLeft = (expires - System.currentTimeMillis()) / 60000;
            if (minutesLeft <= 0) {
                hasTime = false;
            }
            BaseUIUtil.setVisibleOrGone(countdownText, hasTime);
            if (hasTime) {
                countdownText.setText(ResourceStrings.format(2132085065, minutesLeft));
            }
        }
    }

    public final void updateUnderlyingPanel(Record record) {
        if (underlyingPanel != null) {
            underlyingPanel.updateRecord(record);
        }
    }

    /**
     * Called when main product {@link Record} is loaded.
     *
     * @param record main record for this fragment
     * @param field  field filter of the update
     */
    @Override
    public void onRecordLoaded(Record record, FieldFilter field) {
        if (mktDataAdapter != null) {
            mktDataAdapter.refresh();
        }
        // The tab strip is shown only when isUnderlyingSelected holds, meaning the record has
        // title text and is not plain CRYPTO.
        BaseUIUtil.setVisibleOrGone(tabLayout, isUnderlyingSelected(record));
        // Runs before updateDisclosure so the disclosure check sees the tab selection made here.
        updateTabSelection(record);
        updateDisclosure(record);
    }

    /**
     * Callback for the subscription's periodic refresh task.
     */
    public void refreshDisclosure() {
        // Called from the subscription's refresh task once a second while it is scheduled.
        updateDisclosure(getSectionLogic().getRecord());
    }

    public final void updateGridSpan() {
        TableLayout layout;
        SecurityType securityType = getSectionLogic().requireContractDetailsData().getSecType();
        if (mktDataAdapter != null) {
            layout = TableLayoutProvider.marketDataPanelLayout(securityType.getKey());
            List fields = layout.getColumns();
            mktDataAdapter.setLayout(layout);
            // A horizontal grid with 4 cells per column needs ceil(fields/4) rows, and that number
            // becomes the span count; for example 10 fields give 10/4 = 2 plus 1 for the remainder
            // 2, so 3 rows. With no fields or more than 16 fields the grid falls back to 4 rows.
            if (fields.size() != 0 && fields.size() <= 16) {
                int spanCount = 4;
                int rowCount = fields.size() / spanCount + (fields.size() % spanCount == 0 ? 0 : 1);
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(rowCount);
            } else {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(4);
            }
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code -1 is the platform's RESULT_OK. After columns are edited, both grids are
        // re-laid out and the subscription is renewed so the data matches the new columns.
        if (requestCode == RequestCodes.EDIT_COLUMNS && resultCode == -1) {
            updateGridSpan();
            if (underlyingPanel != null) {
                underlyingPanel.refreshAdapter();
            }
            getSubscription4().resubscribe();
        }
    }

    public final void updateTabSelection(Record record) {
        if (common.StringUtils.isNotEmpty(RecordUtils.getTitleText(record))) {
            // The panel and the underlying subscription are built once, on the first record that
            // has title text; setupUnderlyingSubscription also refuses to build a second binder.
            if (underlyingPanel == null) {
                underlyingPanel = new UnderlyingPanel(tabContent, getOrCreateSubscription2());
                getOrCreateSubscription2().setupUnderlyingSubscription(record);
            }
            if (isUnderlyingSelected(record)) {
                PersistentState persistentState = UserPersistentStorage.getInstance();
                if (persistentState != null) {
                    // When the underlying tab applies, isInstalled() from persistent storage picks
                    // tab 1 (true) or tab 0 (false); selectTab runs only if that differs from the
                    // current tab.
                    final int position = persistentState.isInstalled() ? 1 : 0;
                    if (position != tabLayout.getSelectedTabPosition()) {
                        TabLayout.Tab tab = tabLayout.getTabAt(position);
                        tabLayout.selectTab(tab);
                    }
                }
            } else {
                // Without an underlying tab, tab 0 is forced so the main grid and the disclosure
                // stay visible.
                tabLayout.selectTab(tabLayout.getTabAt(0));
            }
            // Creates the underlying adapter only on its first call; later calls return at once.
            underlyingPanel.initAdapter(record);
        }
    }

    public final void runUpdateCallback() {
        if (updateCallback != null) {
            updateCallback.run();
        }
    }

    public void setUpdateCallback(Runnable updateCallback) {
        this.updateCallback = updateCallback;
    }

    public final boolean isUnderlyingSelected(Record record) {
        // Despite its name this does not read the tab state: it is true only when the record has
        // non-empty title text and its security type is not CRYPTO.
        return common.StringUtils.isNotEmpty(RecordUtils.getTitleText(record)) &&
                record.getSecurityType() != SecurityType.CRYPTO;
    }

    /**
     * Static accessors let the anonymous tab listener and the binder's callback reach the
     * fragment's members through an explicit instance.
     */
    public static SydaLioAdapter getMktDataAdapter(ContractDetails4MktDataFragment fragment) {
        return fragment.mktDataAdapter;
    }

    public static RecyclerView getRecyclerView(ContractDetails4MktDataFragment fragment) {
        return fragment.recyclerView;
    }

    public static void showDisclosure(ContractDetails4MktDataFragment contractDetails4MktDataFragment, Record record) {
        contractDetails4MktDataFragment.updateDisclosure(record);
    }

    @Override
    public String getLogTag() {
        return "ContractDetails4MktDataFragment";
    }

    public static View getTabContent(ContractDetails4MktDataFragment contractDetails4MktDataFragment) {
        return contractDetails4MktDataFragment.tabContent;
    }

    public static void refreshUnderlying(ContractDetails4MktDataFragment contractDetails4MktDataFragment, Record record) {
        contractDetails4MktDataFragment.updateUnderlyingPanel(record);
    }

    @Override
    public MktDataSubscription createSubscription(
            BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic logic, ContractDetailsModel model, Object ... params) {
        return new MktDataSubscription(
                key,
                logic,
                model,
                logic.getSectionDescriptor());
    }

    /**
     * Represents subscription for this fragment.
     */
    public static class MktDataSubscription extends SectionSubscription {
        /**
         * Delay both before the first refresh and between refreshes, so the countdown is redrawn
         * about once a second.
         */
        public static final Long REFRESH_INTERVAL_MS = 1000L;

        /**
         * Bound to the main looper, so refreshTask runs on the UI thread where it changes views.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Refreshes the disclosure of the fragment and reschedules itself.
         */
        public final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                // The fragment can be absent while the task is still scheduled; in that case the
                // refresh is skipped but the task still reposts itself below.
                ActivityCallbacks f = getFragment();
                if (f != null) {
                    ((ContractDetails4MktDataFragment) f).refreshDisclosure();
                }
                // Reposts every time, without any condition; only stopRefresh, which removes
                // pending callbacks, ends the loop.
                getHandler(MktDataSubscription.this).postDelayed(this, getRefreshInterval());
            }
        };

        /**
         * Indicates if the refresh task is already scheduled.
         * Set to true in {@link #startRefresh()}.
         */
        public boolean scheduled = false;

        /**
         * Binder for the underlying contract's record; null until setupUnderlyingSubscription
         * finds non-empty title text on the record.
         */
        public FragmentRecordBinder underlyingSubscription;

        public MktDataSubscription(BaseSubscription.SubscriptionKey key,
                                   ContractDetails4SectionFragLogic logic, ContractDetailsModel model, ContractDetails4SectionDescriptor config) {
            super(key, logic, model, config);
        }

        public static Handler getHandler(MktDataSubscription subscription) {
            return subscription.handler;
        }

        public static Long getRefreshInterval() {
            return REFRESH_INTERVAL_MS;
        }

        @Override
        public void onUnsubscribe(ActivityCallbacks fragment) {
            // The underlying binder is detached before the base unsubscribe, and in onSubscribed
            // it is attached only after the base subscribe, so it is never tied to a fragment the
            // base class has not attached.
            if (underlyingSubscription != null) {
                underlyingSubscription.detachFragment();
            }
            super.onUnsubscribe(fragment);
        }

        @Override
        public void onSubscribed(ActivityCallbacks fragment) {
            super.onSubscribed(fragment);
            if (underlyingSubscription != null) {
                underlyingSubscription.attachFragment((ContractDetails4FragmentHost) fragment);
            }
        }

        @Override
        public FragmentRecordBinder createRecordSubscription(Record record, ActionBarConfig mktDataConfig, ChooserHolder partitionFlags) {
            // The mktDataConfig and partitionFlags arguments are not used; the provider instead
            // asks the section config for flags on each call, based on the current contract
            // details data.
            return new FragmentRecordBinder(
                    record,
                    new FragmentRecordBinder.FlagsProvider() {
                        @Override
                        public ActionBarConfig getMktFlags() {
                            return getSectionConfig().sectionMktDataFlags(getContractDetailsData());
                        }

                        @Override
                        public ChooserHolder getPortfolio() {
                            return getSectionConfig().sectionPartitionFlags(getContractDetailsData());
                        }
                    });
        }

        @Override
        public void onActivated() {
            // Subscribing and unsubscribing the underlying record follows the activation state of
            // this subscription; both calls do nothing until the binder exists.
            if (underlyingSubscription != null) {
                underlyingSubscription.subscribeRecord();
            }
        }

        @Override
        public void onDeactivated() {
            if (underlyingSubscription != null) {
                underlyingSubscription.unsubscribeRecord();
            }
        }

        /**
         * Schedule repeating task (every second) to refresh perpetual futures disclosure line.
         */
        public void startRefresh() {
            // Guard against posting the task twice, since updateDisclosure calls this on every
            // visible update.
            if (scheduled) {
                return;
            }
            scheduled = true;
            handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        }

        @Override
        public void onFinish(ActivityCallbacks f) {
            super.onFinish(f);
            // Ends the repeating disclosure task after the base finish logic has run.
            stopRefresh();
        }

        /**
         * Stop refresh task.
         */
        public void stopRefresh() {
            this.scheduled = false;
            handler.removeCallbacks(refreshTask);
        }

        public void setupUnderlyingSubscription(Record record) {
            String underlyingCode = RecordUtils.getTitleText(record);
            // Built only once, and only when the record's title text names an underlying code;
            // that code is used to look up the underlying record in ControlRegistry.
            if (underlyingSubscription == null && common.StringUtils.isNotEmpty(underlyingCode)) {
                Record underlyingRecord = ControlRegistry.getInstance().findRecordByCode(underlyingCode);
                underlyingSubscription = new FragmentRecordBinder(underlyingRecord, buildMktDataFlags()) {
                    @Override
                    public void notifyFragment(ContractDetails4RecordAware f, Record r, FieldFilter mask) {
                        // Updates to the underlying record are sent to the fragment's underlying
                        // panel rather than to the main record handling.
                        refreshUnderlying((ContractDetails4MktDataFragment) f, r);
                    }

                    @Override
                    public void subscribeRecord() {
                        Record record = getRecord();
                        // Propagates the record only when subscribe returns true.
                        if (record.subscribe(getRecordListener(), true)) {
                            ControlRegistry.getInstance().propagateRecordOnly(record);
                        }
                    }
                };
                // Attaches right away if a fragment is present; otherwise onSubscribed attaches it
                // later.
                ContractDetails4FragmentHost fragmentHost = (ContractDetails4FragmentHost) fragment();
                if (fragmentHost != null) {
                    underlyingSubscription.attachFragment(fragmentHost);
                }
                // Subscribes immediately instead of waiting for onActivated.
                underlyingSubscription.subscribeRecord();
            }
        }

        public final ActionBarConfig buildMktDataFlags() {
            // Starts from the status icon ids and adds the flags of the descriptor layout for the
            // contract's security type key, if such a layout exists.
            ActionBarConfig mktFlags = new ActionBarConfig(RecordUtils.statusIconIds);
            TableLayout subscribeLayout = TableLayoutProvider.getDescriptorLayout(getContractDetailsData().getSecType().getKey());
            if (subscribeLayout != null) {
                mktFlags.add(subscribeLayout.getFlags());
            }
            return mktFlags;
        }

        @Override
        public String getLogTag() {
            return "ContractDetails4MktDataFragmentSubscription";
        }
    }

    /**
     * Contains logic and data components for the underlying tab section.
     */
    public class UnderlyingPanel {

        public final ContractSummaryPanel summaryPanel;
        public final RecyclerView underlyingRecycler;
        public final SectionSubscription subscription;

        public SydaLioAdapter adapter;

        public UnderlyingPanel(final View view, SectionSubscription subscription) {
            // The summary first shows the section's main record; updateRecord later replaces it
            // with the underlying record's data.
            summaryPanel = new ContractSummaryPanel(view, getSectionLogic().getRecord());
            underlyingRecycler = view.findViewById(R.id.under_lying_details_list);
            underlyingRecycler.addItemDecoration(new ColumnItemDecoration());
            // Horizontal grid whose span count (1 or 2 rows) refreshAdapter sets from the column
            // count.
            final GridLayoutManager layoutManager = new GridLayoutManager(underlyingRecycler.getContext(), 2);
            layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (UnderlyingPanel.this.adapter != null) {
                        if (UnderlyingPanel.this.adapter.getItemViewType(i) == Integer.MAX_VALUE) {
                            return layoutManager.getSpanCount();
                        }
                        return 1;
                    }
                    return -1;
                }
            });
            underlyingRecycler.setLayoutManager(layoutManager);
            this.subscription = subscription;
            // The open button passes the panel's subscription and root view to onOpenClick.
            view.findViewById(R.id.under_lying_details_open)
                    .setOnClickListener(clickedView -> onOpenClick(subscription, view, clickedView));
        }

        public static SydaLioAdapter getAdapter(UnderlyingPanel panel) {
            return panel.adapter;
        }

        public static void noop() {
            // no-op update callback
        }

        public static void openUnderlyingDetails(Record record, View view) {
            // The new contract is built from the record's conidEx, its exchange, and the
            // commission rate and currency when commission info exists; it is then passed to the
            // contract details activity that the page intent factory supplies.
            app.contract.Contract underlyingContract = new app.contract.Contract(record.getConidEx());
            CommissionInfo commissionInfo = record.getCommissionInfo();
            if (commissionInfo != null) {
                underlyingContract.setCommissionRate(commissionInfo.getRate());
                underlyingContract.setCommissionCurrency(commissionInfo.getCurrency());
            }
            underlyingContract.setExchange(record.getExchange());
            Context context = view.getContext();
            final Intent intent = new Intent(context,
                    ServiceLocator.getPageIntentFactory().getContractDetailsActivity());
            ContractDetailsData data = new ContractDetailsData(underlyingContract);
            intent.putExtra("atws.contractdetails.data", data);
            context.startActivity(intent);
        }

        public void refreshAdapter() {
            final TableLayout subscribeLayout = TableLayoutProvider.getDescriptorLayout(subscription.getContractDetailsData().getSecType().getKey());
            // Does nothing until initAdapter has created the adapter and a descriptor layout
            // exists for the security type.
            if (subscribeLayout == null || adapter == null) {
                return;
            }
            adapter.setLayout(subscribeLayout);
            underlyingRecycler.setAdapter(adapter);
            // Up to 4 columns fit in one row and more use two; for example 3 columns give 1 span
            // and 6 columns give 2.
            if (subscribeLayout.getColumns().size() <= 4) {
                ((GridLayoutManager) underlyingRecycler.getLayoutManager()).setSpanCount(1);
            } else {
                ((GridLayoutManager) underlyingRecycler.getLayoutManager()).setSpanCount(2);
            }
        }

        public void initAdapter(Record record) {
            String underlyingCode = RecordUtils.getTitleText(record);
            // Returns when there is no underlying code or the adapter already exists, so the
            // adapter is created at most once.
            if (!common.StringUtils.isNotEmpty(underlyingCode) || adapter != null) {
                return;
            }
            Record underlyingRecord = ControlRegistry.getInstance().findRecordByCode(underlyingCode);
            // Uses the no-op callback, so changes in the underlying adapter do not trigger the
            // fragment's updateCallback.
            adapter = new SydaLioAdapter(requireActivity(), underlyingRecord, UnderlyingPanel::noop);
            refreshAdapter();
        }

        public final void onOpenClick(final SectionSubscription subscription, final View view, View clickedView) {
            // The underlying conid comes from the contract details record and is looked up in
            // ControlRegistry as a code; opening the details is handed to checkAndRun with the
            // underlying symbol and exchange.
            String conId = subscription.getContractDetailsData().getRecord().getUnderlyingConid();
            if (common.StringUtils.isNotEmpty(conId)) {
                Record underlyingRecord = ControlRegistry.getInstance().findRecordByCode(conId);
                subscription.checkAndRun(
                        underlyingRecord.getSymbol(),
                        underlyingRecord.getExchange(),
                        () -> UnderlyingPanel.openUnderlyingDetails(underlyingRecord, view),
                        false);
            } else {
                Logger.warning("Underlying conId is null, underlying contract cannot be opened.");
            }
        }

        public void updateRecord(Record record) {
            // Refreshes the underlying grid when its adapter exists, then always updates the
            // summary panel with the given record.
            if (adapter != null) {
                adapter.refresh();
            }
            summaryPanel.update(record);
        }
    }
}
