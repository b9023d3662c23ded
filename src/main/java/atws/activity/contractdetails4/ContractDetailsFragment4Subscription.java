/*
 * Works out which market-data and partition flags the contract details 4 screen needs, keeps them
 * on the shown record through flagsProvider, and loads the contract details once. rebuildFlags
 * runs in the constructor and fills mktDataFlags, partitionFlags and tabDescriptors from the tab
 * and section descriptors; subscribeRecord and unsubscribeRecord attach and detach flagsProvider,
 * and unbind also drops the broadcast receiver. Local broadcasts and the load callback set
 * AtomicBoolean markers that the fragment reads through getters, while the learn-more link request
 * drives the tabsLoaded live data. updateFromRecord compares account, partitioned state and
 * partition keys with the last values seen.
 */
package atws.activity.contractdetails4;

import common.StringUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.activity.base.ActivityCallbacks;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.app.TwsApp;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.util.RecordUtils;

import app.contract.CommissionInfo;
import commission.CommissionInfoCallback;

import control.ControlRegistry;
import control.PartitionedRecordListener;
import control.Record;
import control.RecordListener;
import control.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

import columns.ActionBarConfig;
import columns.ColumnIds;
import mktdata.FlagUtils;

import portfolio.ChooserHolder;

import subscription.SectionSubscription;

/**
 * Subscription of the contract details 4 screen: collects the market data and partition flags
 * required by all tabs and sections.
 * */
public class ContractDetailsFragment4Subscription extends SectionSubscription implements ContractDetails4Unsubscribable {

    /**
     * Starts false and becomes true only when a learn-more link has arrived; a failed request
     * leaves it unchanged.
     */
    public final MutableLiveData<Boolean> tabsLoaded = new MutableLiveData<>(false);
    /**
     * First entry of the learn-more link list, or null until one arrives.
     */
    public LinkEntry learnMoreLink = null;
    public final List<ContractDetails4TabDescriptor> tabDescriptors = new ArrayList<>();
    public final ActionBarConfig mktDataFlags = new ActionBarConfig();

    public ChooserHolder partitionFlags = new ChooserHolder();
    /**
     * Returns the partitionFlags and mktDataFlags objects themselves, so the record sees whatever
     * rebuildFlags has put into them; the subscription's own getPartitionFlags override returns a
     * new, empty ChooserHolder instead.
     */
    public final PartitionedRecordListener flagsProvider = new PartitionedRecordListener() {

        @Override
        public ChooserHolder getPartitionFlags() {
            return partitionFlags;
        }

        @Override
        public ActionBarConfig getMktDataFlags() {
            return mktDataFlags;
        }
    };
    /**
     * Markers set by the broadcast receiver and by the contract-details callback, read through
     * getTabsEditorClosed, getBuySellChanged and, for recordLoaded, by subscribeRecord.
     */
    public final AtomicBoolean tabsEditorClosed = new AtomicBoolean(false);
    public final AtomicBoolean buySellChanged = new AtomicBoolean(false);
    public final AtomicBoolean recordLoaded = new AtomicBoolean(false);

    /**
     * Values from the last updateFromRecord call; they start as null, false and null, so a first
     * call with a partitioned record or a non-null partitions map reports a change.
     */
    public String lastAccountId;
    public boolean lastRecordFlag;
    public Set lastMapKeys;

    @Override
    public ChooserHolder getPartitionFlags() {
        return new ChooserHolder();
    }

    public static ActionBarConfig defaultMktDataFlags() {
        return new ActionBarConfig(
                ColumnIds.DEFAULT
        );
    }

    /**
     * Either editor closing only sets tabsEditorClosed; a buy/sell order change updates the
     * buttons at once when the bound callbacks are a ContractDetailsFragment4, and otherwise is
     * remembered in buySellChanged.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtils.equals("TABS_EDITOR_CLOSED", action) ||
                    StringUtils.equals("SECTIONS_EDITOR_CLOSED", action)) {
                tabsEditorClosed.set(true);
            } else if (StringUtils.equals("BUYSELL_BUTTONS_ORDER_CHANGES", action)) {
                ActivityCallbacks activity = getActivityCallbacks();
                if (activity instanceof ContractDetailsFragment4) {
                    ((ContractDetailsFragment4) activity).updateBuySellButtons();
                } else {
                    buySellChanged.set(true);
                }
            }
        }
    };

    public ContractDetailsFragment4Subscription(
            BaseSubscription.SubscriptionKey subscriptionKey,
            ContractDetails4SectionFragLogic logic,
            ContractDetailsModel params
    ) {
        super(subscriptionKey, logic, params, ContractDetails4SectionDescriptor.MAIN_CONTAINER);

        // Registered on the application context, so the receiver stays registered until unbind
        // unregisters it.
        LocalBroadcastManager
                .getInstance(TwsApp.instance().getApplicationContext())
                .registerReceiver(receiver, new IntentFilter("TABS_EDITOR_CLOSED") {
                    {
                        addAction("SECTIONS_EDITOR_CLOSED");
                        addAction("BUYSELL_BUTTONS_ORDER_CHANGES");
                    }
                });

        // Builds the flags and tabDescriptors right away, so the tab list is filled once
        // construction returns.
        this.rebuildFlags();

        ServiceLocator
                .instance()
                .requestLinks(
                        DepositDestination.OVERNIGHT_LEARN_MORE,
                        new VideoLinkCallback() {
                            @Override
                            public void onLinksReceived(Map linksMap) {
                                // Handling moves to the UI thread before learnMoreLink is written.
                                BaseTwsPlatform.runOnUiThread(() -> onLinkLoaded(linksMap));
                            }

                            public final void onLinkLoaded(Map links) {
                                List<LinkEntry> linkEntries =
                                        (List<LinkEntry>) links.get(DepositDestination.OVERNIGHT_LEARN_MORE.key());

                                if ((linkEntries != null) && !linkEntries.isEmpty()) {
                                    learnMoreLink = linkEntries.get(0);
                                }

                                // Posts true when a link is known and false when the list was
                                // missing or empty; onLinkFailed posts nothing.
                                tabsLoaded.postValue((learnMoreLink != null));
                            }

                            @Override
                            public void onLinkFailed(String error) {
                                logger().err(
                                        "Failed to get link for overnight learn more. Reason: " + error
                                );
                            }
                        });

    }

    @Override
    public String getLogName() {
        return "ContractDetailsFragment4Subscription";
    }

    @Override
    public void subscribeRecord() {
        Record record = getModel().record();
        // Propagates the record only when adding the listener reports true.
        if (record.addFlagsListener(flagsProvider, true)) {
            ControlRegistry.getInstance().propagateRecordOnly(record);
        }
        // recordLoaded turns true after either callback of loadRecord, so later subscriptions do
        // not request the details again.
        if (!this.recordLoaded.get()) {
            this.loadRecord(record);
        }
    }

    @Override
    public void unsubscribeRecord() {
        Record record = getModel().record();
        // Mirrors subscribeRecord: propagation runs only when removing the listener reports true.
        if (record.removeFlagsListener(flagsProvider, true)) {
            ControlRegistry.getInstance().propagateRecordOnly(record);
        }
    }

    @Override
    public void unbind(ActivityCallbacks callbacks) {
        // Drops the receiver first, then detaches flagsProvider, and only then lets the base class
        // unbind the callbacks.
        LocalBroadcastManager
                .getInstance(TwsApp.instance().getApplicationContext())
                .unregisterReceiver(receiver);

        this.unsubscribeRecord();

        super.unbind(callbacks);
    }

    public void observeTabsLoaded(LifecycleOwner lifecycleOwner, Observer<? super Boolean> observer) {
        tabsLoaded.observe(lifecycleOwner, observer);
    }

    public AtomicBoolean getBuySellChanged() {
        return buySellChanged;
    }

    @Override
    public void cancelLearnMoreRequest() {
        if (learnMoreLink != null) {
            BaseClient.getInstance().confirmLoginName(learnMoreLink.getUrl());
        }
    }

    /**
     * Market-data flags are always added; partition flags only when the session allows partitions.
     */
    public final void addSectionFlags(
            ContractDetailsModel model,
            boolean isPartitionsFlagsRequired,
            ContractDetails4SectionDescriptor sec
    ) {
        this.mktDataFlags.addFlags(sec.sectionMktDataFlags(model));
        if (isPartitionsFlagsRequired) {
            partitionFlags.addPartitions(sec.sectionPartitionFlags(model));
        }
    }

    public void rebuildFlags() {
        // Temporary listener with the default flags; it stays on the record while flagsProvider is
        // removed and refilled, and is released at the end.
        RecordListener initialFlagSet = new RecordListener() { @Override public ActionBarConfig getMktDataFlags() { return defaultMktDataFlags(); } };
        ContractDetailsModel model = getModel();
        Record record = model.record();
        // Whether adding the temporary listener needs propagation counts as a flag change below.
        boolean propagateRecord = record.addFlagsListener(initialFlagSet, true);
        // Previous market-data flags and account key, taken before anything is cleared, for the
        // comparison after the rebuild.
        ActionBarConfig oldFlags = new ActionBarConfig(flagsProvider.getMktDataFlags());
        String accountId = flagsProvider.getPartitionFlags().accountKey();
        // flagsProvider is off the record while its flag objects are cleared and refilled.
        record.removeFlagsListener(flagsProvider, true);
        partitionFlags.clearPartitions();
        mktDataFlags.clearFlags();

        // Cleared together with the flags, so the tab list matches the tabs whose flags are added
        // below.
        tabDescriptors.clear();

        //add the minimum set of flags required for the record to work
        this.mktDataFlags.addFlags(getBaseMktDataFlags());

        boolean isPartitionsFlagsRequired = ControlRegistry.getInstance().getSessionTracker().isPartitionsAllowed();

        // Each tab adds its market-data flags, plus partition flags when the session allows them,
        // and is recorded in tabDescriptors in getTabs order.
        for (ContractDetails4TabDescriptor tabDescriptor : ContractDetails4TabDescriptor.getTabs(getModel())) {
            this.mktDataFlags.addFlags(tabDescriptor.mktDataFlags(model));
            if (isPartitionsFlagsRequired) {
                partitionFlags.addPartitions(tabDescriptor.partitionFlags(model));
            }
            tabDescriptors.add(tabDescriptor);
        }

        // Bottom-sheet and top-panel sections contribute flags too but are not added to
        // tabDescriptors.
        Stream.concat(
                ContractDetails4SectionDescriptor.getBottomSheetSections(),
                ContractDetails4SectionDescriptor.getTopPanelSections()
        ).forEach(
                (sec) -> this.addSectionFlags(model, isPartitionsFlagsRequired, sec)
        );

        // Example: if the default listener needed no propagation, the rebuilt flags match the old
        // ones and the account key is unchanged, then propagation happens only if re-adding
        // flagsProvider itself reports true.
        boolean flagsChanged =
                propagateRecord
                        || ColumnIds.differ(oldFlags, flagsProvider.getMktDataFlags())
                        || !StringUtils.equals(accountId, flagsProvider.getPartitionFlags().accountKey());
        // Re-adding flagsProvider is the left operand of the condition, so it runs even when
        // flagsChanged is already true.
        if (record.addFlagsListener(flagsProvider, true) || flagsChanged) {
            ControlRegistry.getInstance().propagateRecordOnly(record);
        }
        // Released only after flagsProvider is back, so the default flags cover the record while
        // flagsProvider is detached.
        record.releaseFlagsListener(initialFlagSet);
    }

    public final void loadRecord(Record record) {
        // Requests the DETAILS column flags converted to request flags; the callback stores
        // commission info and then notifies the fragment.
        record.requestContractDetails(
                new CommissionInfoCallback() {

                    @Override
                    public void onCommissionFailed(String contractId) {
                        // A failure still marks the record loaded, so subscribeRecord does not
                        // request it again.
                        recordLoaded.set(true);
                    }

                    @Override
                    public void onCommissionInfo(CommissionInfo ci) {
                        // Commission info is stored and the marker set before the UI hop, so the
                        // record already holds it when onLoaded runs.
                        record.setCommissionInfo(ci);
                        recordLoaded.set(true);
                        ContractDetailsFragment4Subscription.this.runOnUi(
                                () -> this.onLoaded(record));
                    }

                    public final void onLoaded(Record record) {
                        // The fragment is notified only if it is the bound callbacks at that
                        // moment; onRecordLoaded gets a null field filter and onRecordDetails
                        // follows.
                        ActivityCallbacks activity = getActivityCallbacks();
                        if (activity instanceof ContractDetailsFragment4) {
                            ContractDetailsFragment4 frag = (ContractDetailsFragment4) activity;
                            frag.onRecordLoaded(record, null);
                            frag.onRecordDetails(record);
                        }
                    }
                },
                FlagUtils.toRequestFlags(
                        FlagUtils.toFlagList(new ActionBarConfig(ColumnIds.DETAILS))
                )
        );
    }

    public List<ContractDetails4TabDescriptor> getTabDescriptors() {
        return tabDescriptors;
    }

    public AtomicBoolean getTabsEditorClosed() {
        return tabsEditorClosed;
    }

    /**
     * Reports true when the account id, the partitioned state or the key set of the partitions map
     * differs from the last call, and stores the new values. Example: a second call with the same
     * account, state and keys returns false.
     */
    public boolean updateFromRecord(Record record) {
        boolean targetFlag = false;

        String accountId = record.accountId();
        if (StringUtils.isNotEqual(lastAccountId, accountId)) {
            lastAccountId = accountId;
            targetFlag = true;
        }

        final boolean isParitioned = RecordUtils.isPartitioned(record);
        if (isParitioned != lastRecordFlag) {
            lastRecordFlag = isParitioned;
            targetFlag = true;
        }

        final Map newMap = record.partitionsMap();
        // A null partitions map neither counts as a change nor resets lastMapKeys.
        if (newMap != null) {
            Set ms = newMap.keySet();
            if (!ms.equals(lastMapKeys)) {
                lastMapKeys = ms;
                targetFlag = true;
            }
        }

        return targetFlag;
    }

}
