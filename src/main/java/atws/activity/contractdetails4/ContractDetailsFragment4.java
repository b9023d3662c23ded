package atws.activity.contractdetails4;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.contract.Contract;
import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.contractdetails.BottomSheetToHeaderViewModel;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails2.ContractDetailsSectionListener;
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import atws.activity.base.ToolbarUpdater;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.chart.ChartUtils;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import contractdetails.ContractDetailsData;
import control.FieldFilter;
import control.Record;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * One page of the contract details 4 screen: the price panel of its contract on top, and below it
 * the contract's tabs (in the user's order, see {@link ContractDetails4TabDescriptor#getTabs}),
 * each a fragment of sections. The page's subscription follows the record with the flags of all
 * tabs; record changes and the loaded contract details come back here.
 */
public class ContractDetailsFragment4 extends ContractDetails4BaseFragment<ContractDetailsFragment4Subscription> {

    public static final String PRESELECT_TAB_ID = "atws.contractdetails4.preSelectTabId";
    private static final String SELECTED_TAB = "ContractDetailsFragment4.selectedTab";

    private View m_toolbar;
    private AppBarLayout m_appBar;
    private TabLayout m_tabs;
    private ViewPager2 m_tabsPager;
    private ContractDetails4TabsPagerAdapter m_tabsAdapter;
    private TabLayoutMediator m_tabsMediator;
    private ContractDetailsPricePanel m_pricePanel;
    private ContractDetailsButtonsPanelAdapter m_buttonsPanel;
    private ExpandableBottomSheet m_bottomSheet;
    private Record m_record;
    private int m_selectedTab;
    private final ViewPager2.OnPageChangeCallback m_pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            m_selectedTab = position;
        }
    };

    @Override
    public ContractDetailsFragment4Subscription createSubscription(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic fragLogic,
                                                                   ContractDetailsModel contractDetailsData, Object... extraData) {
        return new ContractDetailsFragment4Subscription(key, fragLogic, contractDetailsData);
    }

    public String logName() {
        return "ContractDetailsFragment4";
    }

    /** The page's own logic: its contract model is the page's, not a parent's. */
    @Override
    public ContractDetails4SectionFragLogic createSectionFragLogic() {
        return new ContractDetails4SectionFragLogic(getArguments(), this) {
            @Override
            public ContractDetailsViewModel getMainModel() {
                return getFragmentSubscription();
            }
        };
    }

    /**
     * The page's view model: it holds the model of the page's contract (made from the arguments
     * once) for the page and its sections.
     */
    @Override
    public ContractDetailsViewModel getFragmentSubscription() {
        ContractDetailsViewModel viewModel = new ViewModelProvider(this).get(ContractDetailsViewModel.class);
        if (viewModel.liveData.getValue() == null) {
            viewModel.liveData.setValue(new ContractDetailsModel(getArguments()));
        }
        return viewModel;
    }

    /** The page's subscription (created with the fragment). */
    public ContractDetailsFragment4Subscription getSubscription4() {
        return (ContractDetailsFragment4Subscription) subscription();
    }

    public BaseSubscription subscription() {
        return getSubscription();
    }

    /** The model of the page's contract. */
    public ContractDetailsModel mainContract() {
        ContractDetailsFragment4Subscription s = getSubscription4();
        return s != null ? s.getModel() : null;
    }

    public ContractDetailsModel getContractDetails() {
        return mainContract();
    }

    public Record getRecord() {
        if (m_record != null) {
            return m_record;
        }
        ContractDetailsModel model = mainContract();
        return model != null ? model.getRecord() : null;
    }

    /** The record of the second leg of a two-leg contract, or null. */
    public Record getLeg2Record() {
        Record record = getRecord();
        List<Record> legs = record != null ? record.getLegs() : null;
        return legs != null && legs.size() == 2 ? legs.get(1) : null;
    }

    /** The tab that shows, or null before the tabs are there. */
    public ContractDetails4TabDescriptor currentTab() {
        if (m_tabsAdapter == null || m_tabsAdapter.getItemCount() == 0) {
            return null;
        }
        int idx = Math.min(Math.max(m_selectedTab, 0), m_tabsAdapter.getItemCount() - 1);
        return m_tabsAdapter.getTabDescriptor(idx);
    }

    @Override
    public int getDefaultTabIndex() {
        return m_selectedTab;
    }

    @Override
    public boolean isTabsEditable() {
        return true;
    }

    public View getToolbar() {
        return m_toolbar;
    }

    public View getExtraIconView() {
        return m_pricePanel != null ? m_pricePanel.getOptionalView() : null;
    }

    public View getNotificationView() {
        return m_pricePanel != null ? m_pricePanel.getNotificationButton() : null;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        m_selectedTab = savedInstanceState != null ? savedInstanceState.getInt(SELECTED_TAB, 0) : 0;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contract_details_4_fragment, container, false);
        m_toolbar = view.findViewById(R.id.cd4_toolbar);
        m_appBar = view.findViewById(R.id.cd4_app_bar);
        m_tabs = view.findViewById(R.id.cd4_tabs);
        m_tabsPager = view.findViewById(R.id.cd4_tabs_pager);
        m_bottomSheet = new ExpandableBottomSheet(view.findViewById(R.id.cd4_bottom_sheet)) {
            @Override
            public String getTagPrefix() {
                return "ContractDetailsFragment4.bottomSheet";
            }

            @Override
            public HeightListener createHeightListener() {
                return null;
            }
        };
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        ToolbarUpdater.updateToolbars(Collections.singletonList((TwsToolbar) m_toolbar), requireActivity(), this);
        ContractDetailsFragment4Subscription subscription = getSubscription4();
        ContractDetailsModel model = mainContract();
        View panelRoot = view.findViewById(R.id.cd4_price_panel);
        if (panelRoot != null && model != null) {
            m_pricePanel = new ContractDetailsPricePanel(panelRoot, m_appBar, this, model, savedInstanceState, subscription);
            m_pricePanel.attachPrivacyToggle();
            m_pricePanel.attachOffsetListener();
        }
        buildTabs(savedInstanceState == null ? preselectedTab() : m_selectedTab);
        subscription.observeTabsLoaded(getViewLifecycleOwner(), loaded -> {
            if (m_pricePanel != null) {
                m_pricePanel.setOvernightEnabled(Boolean.TRUE.equals(loaded));
            }
        });
    }

    /** The shown page takes the screen's trade panel. */
    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_buttonsPanel = new ContractDetailsButtonsPanelAdapter(new TradePanelListener());
        Record record = getRecord();
        if (record != null) {
            m_buttonsPanel.update();
        }
    }

    /** The index of the tab the intent asked for (once), else the first. */
    private int preselectedTab() {
        Bundle args = getArguments();
        String code = args != null ? args.getString(PRESELECT_TAB_ID) : null;
        if (code != null && code.length() > 0 && m_tabsAdapter == null) {
            List<ContractDetails4TabDescriptor> tabs = getSubscription4().getTabDescriptors();
            int idx = tabs.indexOf(ContractDetails4TabDescriptor.byCode(code.charAt(0)));
            args.remove(PRESELECT_TAB_ID);
            return Math.max(idx, 0);
        }
        return 0;
    }

    /** (Re)creates the tab pages from the subscription's tab list and shows the given tab. */
    private void buildTabs(int selected) {
        if (m_tabsPager == null) {
            return;
        }
        if (m_tabsMediator != null) {
            m_tabsMediator.detach();
        }
        m_tabsAdapter = new ContractDetails4TabsPagerAdapter(this, mainContract());
        m_tabsPager.setAdapter(m_tabsAdapter);
        m_tabsPager.unregisterOnPageChangeCallback(m_pageChangeCallback);
        m_tabsPager.registerOnPageChangeCallback(m_pageChangeCallback);
        if (m_tabs != null) {
            m_tabsMediator = new TabLayoutMediator(m_tabs, m_tabsPager, (tab, position) -> tab.setText(m_tabsAdapter.getPageTitle(position)));
            m_tabsMediator.attach();
            BaseUIUtil.setVisibleOrGone(m_tabs, m_tabsAdapter.getItemCount() > 1);
        }
        m_selectedTab = Math.min(selected, Math.max(m_tabsAdapter.getItemCount() - 1, 0));
        m_tabsPager.setCurrentItem(m_selectedTab, false);
    }

    /**
     * The page comes to the front: tabs edited meanwhile are built again, a changed order of the
     * buy and sell buttons is applied.
     */
    public void onPrepare() {
        ContractDetailsFragment4Subscription subscription = getSubscription4();
        if (subscription == null) {
            return;
        }
        if (subscription.getTabsEditorClosed().getAndSet(false)) {
            ContractDetails4TabDescriptor current = currentTab();
            subscription.rebuildFlags();
            int idx = current != null ? subscription.getTabDescriptors().indexOf(current) : 0;
            buildTabs(Math.max(idx, 0));
        }
        if (subscription.getBuySellChanged().getAndSet(false)) {
            updateBuySellButtons();
        }
    }

    /** The buy and sell order setting changed: the panel binds the record again. */
    public void updateBuySellButtons() {
        Record record = getRecord();
        if (record != null) {
            bindRecord(record);
        }
        new ViewModelProvider(this).get(BottomSheetToHeaderViewModel.class).getHeaderState().removeObservers(getViewLifecycleOwner());
        new ViewModelProvider(this).get(BottomSheetToHeaderViewModel.class).getHeaderState().observe(getViewLifecycleOwner(), state -> {
            if (m_bottomSheet != null) {
                updateBottomSheet();
            }
        });
    }

    @Override
    public void onRecordLoaded(Record record, FieldFilter fieldFilter) {
        if (isDestroyed() || record == null) {
            return;
        }
        m_record = record;
        ContractDetailsFragment4Subscription subscription = getSubscription4();
        // A new account or other partitions change which tabs and flags apply.
        if (subscription != null && subscription.updateFromRecord(record) && m_tabsAdapter != null) {
            subscription.rebuildFlags();
            if (!subscription.getTabDescriptors().equals(m_tabsAdapter.tabs)) {
                buildTabs(m_selectedTab);
            }
        }
        addBottomSheetSections(record);
        bindRecord(record);
    }

    /** The bottom sheet's sections of the contract, once: the position ones in its peek, the orders below. */
    private void addBottomSheetSections(Record record) {
        if (m_bottomSheet == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        ContractDetails4SectionDescriptor.getBottomSheetSections()
                .filter(section -> section.allowedFor(record) && manager.findFragmentByTag(section.fragmentTag()) == null)
                .forEach(section -> {
                    Fragment fragment = section.createFragment();
                    fragment.setArguments(ContractDetails4SectionDescriptor.prepareFragmentBundle(section, record, mainContract(),
                            ContractDetails4SectionDescriptor.SectionPosition.BOTTOM_SHEET, requireArguments().getInt("atws.intent.counter", Integer.MAX_VALUE),
                            requireArguments().getInt("atws.activity.contractdetails4.carousel_idx", Integer.MAX_VALUE)));
                    transaction.add(section == ContractDetails4SectionDescriptor.ORDERS ? R.id.cd4_bottom_sheet_sections : R.id.peekHeightContainer,
                            fragment, section.fragmentTag());
                });
        if (!transaction.isEmpty()) {
            transaction.commitNow();
        }
    }

    /** The contract details (commission info) of the record came. */
    public void onRecordDetails(Record record) {
        if (m_pricePanel != null && !isDestroyed()) {
            m_pricePanel.bindExpandPanel();
            m_pricePanel.bindBondReportLink();
        }
    }

    private void bindRecord(Record record) {
        if (m_bottomSheet != null) {
            updateBottomSheet();
        }
        if (m_pricePanel != null) {
            m_pricePanel.bindWithState(record, BaseUIUtil.getColorCode(record, record.getState(), false));
        }
        if (m_buttonsPanel != null && isResumed()) {
            m_buttonsPanel.update();
        }
    }

    /** The sheet shows for a held contract, or one whose orders section counts orders (its header state). */
    private void updateBottomSheet() {
        BottomSheetToHeaderViewModel.HeaderState orders = new ViewModelProvider(this).get(BottomSheetToHeaderViewModel.class).getHeaderState().getValue();
        m_bottomSheet.setVisible(mainContract() != null && mainContract().hasPosition() || orders != null && orders.getCount() > 0);
    }

    /** Another contract shows on this page (the record is looked up again). */
    public void onContractChanged(Contract contract, Record record) {
        Bundle args = getArguments();
        if (args == null || contract == null) {
            return;
        }
        ContractDetailsData data = record != null ? ContractDetailsData.fromRecord(record) : new ContractDetailsData(contract);
        args.putParcelable("atws.contractdetails.data", data);
        getFragmentSubscription().liveData.setValue(new ContractDetailsModel(args));
        m_record = record;
        ContractDetailsFragment4Subscription subscription = getSubscription4();
        if (subscription != null) {
            subscription.recordLoaded.set(false);
            subscription.resubscribe();
        }
    }

    public void updatePrivacyMode() {
        if (m_pricePanel != null) {
            m_pricePanel.updateFavoriteToggle();
        }
        Record record = getRecord();
        if (record != null) {
            bindRecord(record);
        }
    }

    public List<PageConfigContext> getConfigMenuItems() {
        return ContractDetails4ActionsBuilder.buildPageConfigs(this);
    }

    /** Back closes the expanded price panel first. */
    public boolean handleBackPressed() {
        if (m_pricePanel != null && m_pricePanel.getExpandContainer() != null
                && m_pricePanel.getExpandContainer().getVisibility() == View.VISIBLE) {
            m_pricePanel.collapse();
            return true;
        }
        return false;
    }

    @Override
    public Dialog createDialog(int dialogId, Bundle args, Activity activity) {
        return super.createDialog(dialogId, args, activity);
    }

    public void prepareDialog(int dialogId, Dialog dialog, Bundle args) {
        // the page's dialogs are complete when created
    }

    public void onActivityResultHook(int requestCode, int resultCode, android.content.Intent data) {
        onPrepare();
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putInt(SELECTED_TAB, m_selectedTab);
        if (m_pricePanel != null) {
            m_pricePanel.saveState(outState);
        }
    }

    @Override
    public void clearRootView() {
        if (m_tabsMediator != null) {
            m_tabsMediator.detach();
            m_tabsMediator = null;
        }
        if (m_pricePanel != null) {
            m_pricePanel.detachOffsetListener();
            m_pricePanel.clearReferences();
            m_pricePanel = null;
        }
        if (m_tabsPager != null) {
            m_tabsPager.setAdapter(null);
        }
        m_buttonsPanel = null;
        m_bottomSheet = null;
        m_tabsAdapter = null;
        m_tabsPager = null;
        m_tabs = null;
        m_toolbar = null;
        m_appBar = null;
        super.clearRootView();
    }

    /** The trade panel's buy and sell open the order ticket of the page's contract. */
    private class TradePanelListener implements ContractDetailsSectionListener {
        @Override
        public boolean hasPosition() {
            return mainContract() != null && mainContract().hasPosition();
        }

        @Override
        public void onButtonClick(int buttonId) {
            if (buttonId == R.id.btn_trade_open_buy || buttonId == R.id.btn_trade_open_sell) {
                ActivityNavigator.startOrderEntry(ContractDetailsFragment4.this, getRecord(), null, mainContract().getRequest(),
                        buttonId == R.id.btn_trade_open_buy ? 'B' : 'S', true);
            }
        }

        @Override
        public boolean isChartAvailable() {
            return ChartUtils.isChartAllowed(getRecord());
        }

        @Override
        public boolean isChartVisible() {
            return isChartAvailable();
        }

        @Override
        public View getSharePanel() {
            return null;
        }

        @Override
        public FragmentActivity getActivity() {
            return ContractDetailsFragment4.this.getActivity();
        }

        @Override
        public Record getRecord() {
            return ContractDetailsFragment4.this.getRecord();
        }

        @Override
        public boolean isTradingEnabled() {
            Record record = getRecord();
            return record != null && record.isTradingAllowed();
        }
    }
}
