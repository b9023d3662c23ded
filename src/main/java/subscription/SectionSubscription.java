package subscription;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import atws.activity.base.ActivityCallbacks;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails4.ContractDetails4RecordAware;
import atws.activity.contractdetails4.FragmentRecordBinder;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;

import columns.ActionBarConfig;
import common.StringUtils;
import control.Record;
import portfolio.ChooserHolder;

/**
 * Subscription of one contract details 4 section (and of the page that holds the sections): it
 * keeps the page's contract model and the section's descriptor, and follows the contract's record
 * with the section's market data and partition flags while it is subscribed, handing each change
 * to the bound fragment. It is a screen subscription (dialogs, actions, content loading) like the
 * page's others.
 */
public class SectionSubscription extends BaseActivityScreen {

    private final ContractDetails4SectionFragLogic m_sectionLogic;
    private final ContractDetailsModel m_model;
    private final ContractDetails4SectionDescriptor m_sectionConfig;
    private FragmentRecordBinder m_recordBinder;
    private boolean m_activated;

    public SectionSubscription(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic sectionLogic,
                               ContractDetailsModel model, ContractDetails4SectionDescriptor sectionConfig) {
        super(key);
        m_sectionLogic = sectionLogic;
        m_model = model;
        m_sectionConfig = sectionConfig;
    }

    public ContractDetailsModel getModel() { return m_model; }

    public ContractDetailsModel getCdData() { return m_model; }

    public ContractDetailsModel getContractDetailsData() { return m_model; }

    public ContractDetails4SectionDescriptor getSectionConfig() { return m_sectionConfig; }

    public ContractDetails4SectionDescriptor getSectionDescriptor() { return m_sectionConfig; }

    public ContractDetails4SectionFragLogic getSectionLogic() { return m_sectionLogic; }

    public Record getRecord() { return m_model != null ? m_model.getRecord() : null; }

    // Names: a subclass gives one of these; they fall through to the class name.
    public String getLogName() { return subscriptionName(); }

    public String subscriptionName() { return getSubscriptionName(); }

    public String getSubscriptionName() { return getClass().getSimpleName(); }

    @Override
    public String loggerName() { return getLogName(); }

    /** The columns that every record of the page needs. */
    public ActionBarConfig getBaseMktDataFlags() {
        return ContractDetailsModel.DEFAULT_COLUMNS;
    }

    /** The market data columns this section asks for: the base ones and the section's own. */
    public ActionBarConfig getMktDataFlags() {
        ActionBarConfig flags = new ActionBarConfig(getBaseMktDataFlags());
        if (m_sectionConfig != null && m_model != null) {
            flags.addFlags(m_sectionConfig.sectionMktDataFlags(m_model));
        }
        return flags;
    }

    /** The portfolio partitions this section asks for. */
    public ChooserHolder getPartitionFlags() {
        return m_sectionConfig != null && m_model != null ? m_sectionConfig.sectionPartitionFlags(m_model) : new ChooserHolder();
    }

    public FragmentRecordBinder createRecordSubscription(Record record, ActionBarConfig mktDataFlags, ChooserHolder partitionFlags) {
        return new FragmentRecordBinder(record, mktDataFlags, partitionFlags);
    }

    public final FragmentRecordBinder recordBinder() {
        Record record = getRecord();
        if (m_recordBinder == null && record != null) {
            m_recordBinder = createRecordSubscription(record, getMktDataFlags(), getPartitionFlags());
        }
        return m_recordBinder;
    }

    public void subscribeRecord() {
        subscribeBinder();
    }

    public void unsubscribeRecord() {
        unsubscribeBinder();
    }

    /**
     * The binder's listener hears the record while the section runs, whatever a subclass's hook
     * adds or removes (the record skips a listener it already holds).
     */
    private void subscribeBinder() {
        FragmentRecordBinder binder = recordBinder();
        if (binder != null) {
            binder.subscribeRecord();
        }
    }

    private void unsubscribeBinder() {
        if (m_recordBinder != null) {
            m_recordBinder.unsubscribeRecord();
        }
    }

    @Override
    public void subscribeOnStart() {
        subscribeRecord();
        subscribeBinder();
        if (!m_activated) {
            m_activated = true;
            onActivated();
        }
    }

    @Override
    public void unsubscribeOnStop() {
        if (m_activated) {
            m_activated = false;
            onDeactivated();
        }
        unsubscribeRecord();
        unsubscribeBinder();
    }

    /** The section starts getting data. */
    public void onActivated() { }

    /** The section stops getting data. */
    public void onDeactivated() { }

    @Override
    public void bindFragment(ActivityCallbacks fragment) {
        FragmentRecordBinder binder = recordBinder();
        if (binder != null && fragment instanceof ContractDetails4RecordAware) {
            binder.attachFragment((ContractDetails4RecordAware) fragment);
        }
        onSubscribed(fragment);
    }

    @Override
    public void unbind(ActivityCallbacks fragment) {
        unbindFragment(fragment);
    }

    public void unbindFragment(ActivityCallbacks fragment) {
        if (m_recordBinder != null && m_recordBinder.getFragment() == fragment) {
            m_recordBinder.detachFragment();
        }
        onUnsubscribe(fragment);
    }

    @Override
    public void cleanup(ActivityCallbacks fragment) {
        onFinish(fragment);
    }

    /** The fragment is bound and gets the record's changes. */
    public void onSubscribed(ActivityCallbacks fragment) { }

    /** The fragment is unbound. */
    public void onUnsubscribe(ActivityCallbacks fragment) { }

    /** The fragment is gone for good. */
    public void onFinish(ActivityCallbacks fragment) {
        clearData();
    }

    /** Loads the section's data again (the page was refreshed). */
    public void reloadData() { }

    /** Drops the section's data. */
    public void clearData() { }

    /**
     * Runs the action for a contract given by symbol and exchange when both are known and the
     * section still shows (or when it need not show: anyTime); otherwise logs why not.
     */
    public void checkAndRun(String symbol, String exchange, Runnable action, boolean anyTime) {
        if (StringUtils.isEmpty(symbol) || StringUtils.isEmpty(exchange)) {
            logger().warning(".checkAndRun no contract for symbol " + symbol + " on " + exchange);
            return;
        }
        Fragment fragment = fragment();
        Activity activity = fragment != null ? fragment.getActivity() : null;
        if (anyTime || (activity != null && !activity.isFinishing())) {
            action.run();
        } else {
            logger().warning(".checkAndRun section is not shown; " + symbol + " not opened");
        }
    }
}
