package atws.impact.contractdetails3;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.contract.SecurityType;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragment;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.app.R;
import atws.impact.contractdetails3.config.ContractDetails3SectionDescriptor;
import atws.impact.contractdetails3.config.SectionConfig;
import atws.impact.contractdetails3.sections.BaseContractDetailsOrdersFragment;
import atws.impact.contractdetails3.sections.MarketDataFragment;
import atws.impact.contractdetails3.sections.MarketOptDataFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.ScreenerCriteriaStore;
import atws.shared.ui.CheckableImageView;
import atws.util.AppUiUtil;

import columns.ActionBarConfig;

import contractdetails.ContractDetailsView;

import control.Record;
import control.RecordListener;

import impact.contractdetails.ImpactButtonsPanelAdapter;
import impact.contractdetails.ImpactContractDetailsSubscription;

import java.util.ArrayList;
import java.util.List;

import records.RecordCallback;

/**
 * The page of the contract details 3 screen: the contract of its request (the intent's
 * ContractDetailsData), a header and the sections of ContractDetails3SectionDescriptor in their
 * order, each a child fragment with its SectionConfig in its arguments. The page's subscription
 * follows the record: each change goes to the sections (primary provider) and to the header
 * (secondary provider), on the UI thread; both ask for the market data the sections show. The
 * page's trade panel (ImpactButtonsPanelAdapter, on the page's subscription) is built with the
 * first record the view gets, and follows each change.
 */
public abstract class ContractDetailsFragment extends BaseFragment<ImpactContractDetailsSubscription> {
    private ContractDetailsModel m_model;
    private ImpactButtonsPanelAdapter m_buttonsPanel;

    private final RecordListener m_primaryDataProvider = new RecordListener() {
        @Override
        public void onRecordChanged(Record record) {
            BaseTwsPlatform.runOnUiThread(() -> {
                for (ContractDetailsView section : getSectionFragments()) {
                    section.onRecordChanged(record);
                }
                if (getView() != null) {
                    if (m_buttonsPanel == null) {
                        m_buttonsPanel = new ImpactButtonsPanelAdapter(getSubscription());
                    }
                    m_buttonsPanel.onRecordChanged(record);
                }
            });
        }

        @Override
        public ActionBarConfig getMktDataFlags() {
            return marketDataFlags();
        }
    };

    private final RecordListener m_secondaryDataProvider = new RecordListener() {
        @Override
        public void onRecordChanged(Record record) {
            BaseTwsPlatform.runOnUiThread(() -> {
                if (getView() != null) {
                    refreshContent();
                }
            });
        }

        @Override
        public ActionBarConfig getMktDataFlags() {
            return marketDataFlags();
        }
    };

    public RecordListener getPrimaryDataProvider() {
        return m_primaryDataProvider;
    }

    public RecordListener getSecondaryDataProvider() {
        return m_secondaryDataProvider;
    }

    public Record getRecord() {
        return m_model.getRecord();
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        m_model = new ContractDetailsModel(requireArguments());
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        ImpactContractDetailsSubscription subscription = new ImpactContractDetailsSubscription(key, getRecord());
        subscription.setPresenter(new RecordCallback());
        return subscription;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.impact_contract_details3, container, false);
        initHeader(view.findViewById(R.id.cd3_header));
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        getOrCreateSubscription2();
        if (savedInstanceState == null) {
            addSections();
        }
    }

    @Override
    public void onFragmentViewDestroyed() {
        m_buttonsPanel = null;
    }

    /** Adds a fragment for each section the record's security type has, in the descriptor's order. */
    private void addSections() {
        Record record = getRecord();
        SecurityType securityType = SecurityType.fromCode(record.getSecType());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (ContractDetails3SectionDescriptor descriptor : ContractDetails3SectionDescriptor.values()) {
            ScreenerCriteriaStore criteria = ScreenerCriteriaStore.forKey(descriptor.codeName());
            SectionConfig config = SectionConfig.create(criteria, record, securityType, ContractDetails3SectionDescriptor.SectionPosition.MAIN);
            if (config == null) {
                continue;
            }
            Bundle args = new Bundle(requireArguments());
            args.putString("atws.activity.conidExchange", record.getConidEx());
            args.putSerializable("impact.contractdetails.sectionDescriptor", config);
            Fragment section = getChildFragmentManager().getFragmentFactory().instantiate(requireContext().getClassLoader(), config.getFragmentClass().getName());
            section.setArguments(args);
            if (section instanceof BaseContractDetailsOrdersFragment) {
                ((BaseContractDetailsOrdersFragment) section).setRecord(record);
            }
            transaction.add(config.getSpecificContainerId(), section, config.getCodeName());
        }
        transaction.commitNow();
    }

    /** The market data all sections show, with the record's defaults. */
    private ActionBarConfig marketDataFlags() {
        ActionBarConfig flags = new ActionBarConfig(RecordListener.DEFAULT_FLAGS);
        for (ContractDetailsView section : getSectionFragments()) {
            ActionBarConfig sectionFlags = section instanceof MarketDataFragment ? ((MarketDataFragment) section).getMarketDataColumns()
                    : section instanceof MarketOptDataFragment ? ((MarketOptDataFragment) section).getMarketDataColumns() : section.createListener();
            if (sectionFlags != null) {
                flags.addAll(sectionFlags);
            }
        }
        return flags;
    }

    public List<ContractDetailsView> getSectionFragments() {
        List<ContractDetailsView> sections = new ArrayList<>();
        if (isAdded()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof ContractDetailsView) {
                    sections.add((ContractDetailsView) fragment);
                }
            }
        }
        return sections;
    }

    /** The section of the criteria's code name, or null when the page doesn't show it. */
    public ContractDetailsView getSectionFragment(ScreenerCriteriaStore criteria) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(criteria.getCodeName());
        return fragment instanceof ContractDetailsView ? (ContractDetailsView) fragment : null;
    }

    /** The header's view of the page; the flavour's page fills it. */
    public void initHeader(View view) {
    }

    /** The record changed: the header follows it. */
    public void refreshContent() {
    }

    /** The screen has no panel that back would close first. */
    public boolean isPanelEnabled() {
        return false;
    }

    public void applyPrivacyMode(Activity activity) {
        AppUiUtil.togglePrivacyMode(() -> (BaseActivity) activity, getLogger());
    }

    public void updatePrivacyToggles(boolean gearMenuToggles, Activity activity) {
        BaseActivity baseActivity = (BaseActivity) activity;
        for (CheckableImageView toggle : baseActivity.getPrivacyToggles()) {
            baseActivity.setupPrivacyToggle(gearMenuToggles, toggle);
        }
    }
}
