/*
 * Orders section of contract details that also feeds a header view model it shares with its parent
 * fragment. The section config is read from the arguments through a holder created on attach; it
 * sets the layout and the title. The view is built once inside a wrapper made from the config, and
 * the empty and locked state views are cached from it. Between restore and pause, an extra
 * listener on the orders model recomputes order counts, including recurring investments for the
 * contract, into the view model's header state. Any view-model change or order-list change then
 * re-evaluates which state views show and which order is selected.
 */
package atws.impact.contractdetails3.sections;

import atws.app.R;
import orderlist.OrderRowAdapter;

import app.details.views.OrderRowViewHolder;
import app.details.views.SectionDescriptorHolder;

import app.orders.table.AbstractOrdersPage;
import app.orders.table.OrdersModel;

import atws.activity.contractdetails.BottomSheetToHeaderViewModel;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails.OrdersAdapter;
import atws.impact.contractdetails3.config.SectionConfig;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;

import contractdetails.ContractDetailsOrdersSubscription;
import contractdetails.ContractDetailsView;

import control.ControlRegistry;

import orderrows.BaseOrderRow;

import impact.contractdetails.TextHolder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

public class ContractDetails3OrdersFragment extends BaseContractDetailsOrdersFragment implements ContractDetailsView {

    /**
     * Fetched in createViewGuarded from a ViewModelProvider scoped to the parent fragment; null
     * before the first view creation.
     */
    public BottomSheetToHeaderViewModel viewModel = null;
    public SectionDescriptorHolder argsProvider;

    /**
     * Both state views are looked up once, in the whole content tree, when the view is first
     * built.
     */
    public View emptyStateView = null;
    public View lockedView = null;

    /**
     * Logs an error and falls back to Integer.MIN_VALUE when no config is attached.
     */
    @Override
    public int getOrdersLayoutId() {
        SectionConfig config = getConfig();
        if (config != null) {
            return config.getLayoutResId();
        } else {
            getLogger().err(".getLayout section descriptor is null");
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Throws IllegalArgumentException when the fragment has no arguments. The record passed in is
     * whatever setRecord stored, which may still be null.
     */
    @Override
    public ContractDetailsOrdersSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("Fragment has no arguments");
        } else {
            ContractDetailsModel subModel = new ContractDetailsModel(bundle);
            return new ContractDetailsOrdersSubscription(key, record, subModel);
        }
    }

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);
        argsProvider = new SectionDescriptorHolder(getArguments());
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        // Removes the same Runnable instance added in onRestoreHook, so the orders model stops
        // calling back while the fragment is paused.
        getOrCreateSubscription2().getOrdersModel().removeExtraListener(m_extraListener);
    }

    @Override
    public void onRestoreHook() {
        // Paired with the removal in onPauseGuarded; it is registered before the investments
        // refresh and the parent's restore logic run.
        getOrCreateSubscription2().getOrdersModel().addExtraListener(m_extraListener);
        RecurringInvestmentManager.getInstance().refresh(requireContext());
        super.onRestoreHook();
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds views; later calls reuse contentView but still fetch the view
        // model again.
        if (contentView == null) {
            contentView = inflater.inflate(getOrdersLayoutId(), container, false);
            ViewGroup contentContainer = null;
            View root = null;
            if (container != null) {
                root = ContractDetailsView.createConfigView(getConfig(), inflater, container);
                if (root != null) {
                    contentContainer = root.findViewById(R.id.section_wrapper);
                }
            } else {
                getLogger().err(".onCreateViewGuarded can't create wrapper container. Parent view group is null");
            }

            // The section layout goes inside the wrapper's section_wrapper when one exists;
            // contentView then holds the wrapper root rather than this inner view.
            View view = inflater.inflate(getOrdersLayoutId(), contentContainer != null ? contentContainer : container, false);
            if (contentContainer != null) {
                contentContainer.addView(view);
            }
            contentView = root == null ? view : root;
            ContractDetailsView.bindConfig(view, getConfig());

            getOrCreateSubscription2();
            emptyStateView = contentView.findViewById(R.id.tv_empty_state);
            lockedView = contentView.findViewById(R.id.tv_locked_state);
        }

        // requireParentFragment throws when the fragment has no parent fragment, so this section
        // only works nested inside one.
        viewModel = new ViewModelProvider(requireParentFragment()).get(BottomSheetToHeaderViewModel.class);
        return contentView;
    }

    @Override
    public void applyLayout(TextHolder listener) {

    }

    @Override
    public String getTitle() {
        // The title is the config's code name, not its display title.
        SectionConfig config = getConfig();
        return config != null ? config.getCodeName() : null;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // viewModel was set in createViewGuarded, which runs first; the observation ends with the
        // view lifecycle.
        viewModel.getChangeEvent().observe(getViewLifecycleOwner(), this::onViewModelChanged);
    }

    public final void onViewModelChanged(Object o) {
        updateButtonVisibility();
    }

    /** The rows of the orders list changed (its adapter tells): the list shows once it has rows; the empty and locked states follow them. */
    @Override
    public void onOrderChanged() {
        updateVisibility();
        if (viewModel != null) {
            updateButtonVisibility();
        }
    }

    /**
     * In header mode, the empty state is hidden and the locked view shows only when the header
     * state's type is 1 and the allocation holder is active. Outside header mode, both views are
     * shown.
     */
    private void updateButtonVisibility() {
        if (viewModel.isHeaderMode()) {
            BaseUIUtil.setVisibleOrGone(emptyStateView, false);

            boolean isLockedState = true;
            if (viewModel.getHeaderState().getValue().getType() != 1 || !ControlRegistry.getInstance().getAllocationHolder().isActive()) {
                isLockedState = false;
            }
            BaseUIUtil.setVisibleOrGone(lockedView, isLockedState);

            // For example, with type 1, an active allocation holder and three orders, the locked
            // view shows and the order at index 0 becomes the selected order; with no orders, the
            // locked view still shows but the selection is left alone.
            if (isLockedState && !getOrCreateSubscription2().getOrdersModel().getOrders().isEmpty()) {
                viewModel.getSelectedOrder().setValue((BaseOrderRow) getOrCreateSubscription2().getOrdersModel().getOrders().get(0));
            }
        } else {
            BaseUIUtil.setVisibleOrGone(emptyStateView, true);
            BaseUIUtil.setVisibleOrGone(lockedView, true);
        }
    }

    /**
     * Kept in a final field so that the exact same Runnable is both added and removed as the
     * listener.
     */
    public final Runnable m_extraListener = this::onExtraEvent;

    /**
     * Investments for the contract's conid are added to the total count and to the cancellable
     * count, but not to the filled count. For example, 4 orders, 1 filled, 2 cancellable and 3
     * investments give HeaderState(7, 1, 5). Without a record, only an error is logged.
     */
    private void onExtraEvent() {
        if (record != null) {
            OrdersModel model = getOrCreateSubscription2().getOrdersModel();

            int leftFutu = RecurringInvestmentManager.getInstance().getInvestments(record.getContractInfo().getConid()).size();
            int ordersInfo = RecordUtils.countOrders(model) + leftFutu;
            int cancelInfo = RecordUtils.countFilledOrders(model);
            int openOrdersInfo = RecordUtils.countCancellableOrders(model) + leftFutu;

            viewModel.getHeaderState().setValue(new BottomSheetToHeaderViewModel.HeaderState(ordersInfo, cancelInfo, openOrdersInfo));

            updateButtonVisibility();
        } else {
            getLogger().err("m_extraListener can't process event. Record is null");
        }
    }

    @Override
    public OrderRowAdapter createAdapter(AbstractOrdersPage model) {
        return new OrdersAdapter(getActivity(), model, this, new OrdersRowFactory(model), 2131624632);
    }

    @Override
    public String loggerName() {
        return "ContractDetails3OrdersFragment";
    }

    @Override
    public SectionConfig getConfig() {
        return argsProvider != null ? argsProvider.getSectionDescriptor() : null;
    }

    /**
     * Table row factory whose view holders are OrderRowViewHolders tied to the orders page given
     * at construction; the arguments it passes to the base factory are fixed.
     */
    public static class OrdersRowFactory extends BaseTableRowFactory {
        public final AbstractOrdersPage model;

        public OrdersRowFactory(AbstractOrdersPage model) {
            super(100, 3, -1, new String[] { "" });
            this.model = model;
        }

        @Override
        public ColumnViewHolder createViewHolder(View view) {
            return new OrderRowViewHolder(view, true, model, null, true);
        }
    }
}
