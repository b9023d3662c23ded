/*
 * Base fragment for a screen where the user picks currency balances to close. It shows the
 * balances of a ConfigMenuProvider subscription in a RecyclerView and keeps the adapter's
 * selection in step with the subscription's selected balances. The close button is enabled only
 * while at least one balance is selected. Subscription callbacks post loading and balance updates
 * onto the UI thread, and updateViewState switches between the list and an empty-state text.
 * Subclasses supply the layout, extra views, account handling and the bottom sheet the close
 * button opens; an attach listener hands the subscription to that bottom sheet.
 */
package atws.activity.converter;

import account.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.MenuAdapter;
import atws.shared.ui.table.TableItemDecoration;

import converterui.BaseCloseCurrenciesActivity;
import converterui.CloseCurrenciesAdapter;

import currency.CurrencyBalance;

import resources.ResourceStrings;

import java.util.List;

import org.json.JSONException;

import utils.PrivacyModeSnackbar;

public abstract class BaseCloseCurrenciesFragment<T extends BaseCloseCurrenciesActivity> extends BaseFragment<ConfigMenuProvider> {
    public RecyclerView recyclerView;
    public TextView emptyText;
    public Button closeButton;
    public CloseCurrenciesAdapter adapter;
    /**
     * Null until a loading state is known, either from the listener or from saved state. It is
     * true after loading ended and false while loading; while it is null, updateViewState shows a
     * blank empty-state text.
     */
    public Boolean dataArrived = null;

    /**
     * Returns null once the fragment has no activity, which the listener callbacks check before
     * posting work.
     */
    public BaseCloseCurrenciesActivity getHostActivity2() {
        return (BaseCloseCurrenciesActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is only made in createViewGuarded, so it is null if the view was never
        // created.
        if (this.adapter != null) {
            this.adapter.release();
        }

    }

    public abstract void onAccountChanged(Account account);

    public void setActionButton(Button button) {
        this.closeButton = button;
    }

    private void onActionClick(View v) {
        this.openBottomSheet();
    }

    @Override
    public ConfigMenuProvider createSubscription(BaseSubscription.SubscriptionKey key, Object... extra) {
        return new ConfigMenuProvider(key);
    }

    /**
     * View updates are posted with runOnUiThread, and they are skipped when the fragment has no
     * host activity.
     */
    public final ConfigMenuProvider.SubscriptionListener subscriptionListener = new ConfigMenuProvider.SubscriptionListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            Activity activity = BaseCloseCurrenciesFragment.this.getHostActivity2();
            if (activity != null) {
                activity.runOnUiThread(() -> applyLoading(isLoading));
            }

        }

        @Override
        public void onBalancesUpdated() {
            Activity activity = BaseCloseCurrenciesFragment.this.getHostActivity2();
            if (activity != null) {
                activity.runOnUiThread(() -> refreshButton());
            }

        }

        @Override
        public void onAccountChanged(Account account) {
            BaseCloseCurrenciesFragment.this.onAccountChanged(account);
        }

        // Reloads all balances and the subscription's stored selection into the adapter. It then
        // enables the button only when the adapter reports a non-empty selection.
        public final void refreshButton() {
            ConfigMenuProvider subscription = (ConfigMenuProvider) BaseCloseCurrenciesFragment.this.getSubscription4();
            BaseCloseCurrenciesFragment.this.adapter.setItems(subscription.getBalances());
            BaseCloseCurrenciesFragment.this.adapter.setSelectedItems(subscription.getSelectedBalances());
            List selected = BaseCloseCurrenciesFragment.this.adapter.getSelectedItems();
            if (BaseCloseCurrenciesFragment.this.closeButton != null) {
                BaseCloseCurrenciesFragment.this.closeButton.setEnabled(selected != null && !selected.isEmpty());
            }
        }

        public final void applyLoading(boolean isLoading) {
            // isLoading true gives dataArrived false, so updateViewState picks the other of its
            // two empty-state strings.
            BaseCloseCurrenciesFragment.this.dataArrived = !isLoading;
            BaseCloseCurrenciesFragment.this.updateViewState();
        }
    };

    public ConfigMenuProvider.SubscriptionListener getListener() {
        return this.subscriptionListener;
    }

    @Override
    public final void onCreateGuarded2(Bundle savedInstanceState) {
        // A bottom sheet attached as a child gets the subscription here. findSubscription is the
        // fallback when getSubscription4 has none, and nothing is passed if both return null.
        this.getChildFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(FragmentManager manager, Fragment fragment) {
                if (fragment instanceof BaseCloseCurrencyBottomSheetFragment) {
                    BaseSubscription subscription = BaseCloseCurrenciesFragment.this.getSubscription4();
                    if (subscription == null) {
                        subscription = BaseCloseCurrenciesFragment.this.findSubscription();
                    }

                    if (subscription != null) {
                        ((BaseCloseCurrencyBottomSheetFragment) fragment).onSubscriptionChanged(subscription);
                    }
                }

            }
        });
    }

    public abstract void openBottomSheet();

    @Override
    public final View createViewGuarded(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // dataArrived is restored before any view work, so the first updateViewState already uses
        // the saved loading state.
        View view = inflater.inflate(this.getLayoutId3(), parent, false);
        if (savedInstanceState != null && savedInstanceState.containsKey("atws.close.currencies.data.arrived")) {
            this.dataArrived = savedInstanceState.getBoolean("atws.close.currencies.data.arrived");
        }

        // Must run before getSubscription4 is cast and used below, since the adapter is filled
        // from that subscription's balances.
        this.getOrCreateSubscription2();
        this.recyclerView = (RecyclerView) view.findViewById(2131430980);
        this.emptyText = (TextView) view.findViewById(2131428948);
        this.adapter = new CloseCurrenciesAdapter(this.getHostActivity2());
        RecyclerView recycler = this.recyclerView;
        recycler.setAdapter(this.adapter);
        recycler.addItemDecoration(new TableItemDecoration(this.getContext()));
        recycler.setItemAnimator(null);
        this.adapter.setItems(((ConfigMenuProvider) this.getSubscription4()).getBalances());
        // Runs before the click listener is attached, because subclasses set closeButton in
        // initViews through setActionButton.
        this.initViews(view, savedInstanceState);
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(clickedView -> this.onActionClick(clickedView));
        }

        this.updateViewState();
        CloseCurrenciesAdapter adapter = this.adapter;
        // From here on, each adapter data change goes to onDataChanged, which copies the selection
        // back to the subscription.
        adapter.setDataChangeListener(this::onDataChanged);
        adapter.setSelectedItems(((ConfigMenuProvider) this.getSubscription4()).getSelectedBalances());
        List selected = adapter.getSelectedItems();
        if (this.closeButton != null) {
            this.closeButton.setEnabled(selected != null && !selected.isEmpty());
        }

        return view;
    }

    public abstract void initViews(View parentView, Bundle savedInstanceState);

    /**
     * Returns true at the first balance that has an amount and is not excluded. An empty list
     * gives false. Elements are cast to CurrencyBalance, so the list must hold only those.
     */
    public boolean hasData(List list) {
        for (CurrencyBalance balance : (List<CurrencyBalance>) list) {
            if (balance.hasBalance() && !balance.isExcluded()) {
                return true;
            }
        }

        return false;
    }

    public abstract int getLayoutId3();

    @Override
    public void onSaveState(Bundle outState) {
        // Only a known state is saved; a null dataArrived leaves the key out, and a restore then
        // keeps null.
        if (this.dataArrived != null) {
            outState.putBoolean("atws.close.currencies.data.arrived", this.dataArrived);
        }

    }

    public final void onDataChanged(MenuAdapter menuAdapter, int[] rowsInsertedInterval, int[] rowsRemovedInterval) {
        BaseCloseCurrenciesActivity activity = this.getHostActivity2();
        // Changes after the fragment is removed are ignored. Otherwise the steps are: set the
        // button state, store the selection in the subscription, then refresh the adapter.
        if (this.isAdded() && activity != null) {
            List selected = this.adapter.getSelectedItems();
            if (this.closeButton != null) {
                this.closeButton.setEnabled(selected != null && !selected.isEmpty());
            }

            ConfigMenuProvider subscription = (ConfigMenuProvider) this.getSubscription4();
            subscription.setSelectedBalances(selected);
            this.adapter.refresh();
        }
    }

    public void updateViewState() {
        if (this.emptyText != null && this.recyclerView != null) {
            // Uses getOrCreateSubscription2 rather than getSubscription4, so a call before the
            // subscription exists creates it instead of failing the cast.
            ConfigMenuProvider subscription = (ConfigMenuProvider) this.getOrCreateSubscription2();
            List balances = subscription.getBalances();
            if (!this.hasData(balances)) {
                this.emptyText.setVisibility(0);
                this.recyclerView.setVisibility(8);
                // The text is blank while dataArrived is null; otherwise one of two strings is
                // chosen by whether loading has ended.
                this.emptyText.setText(this.dataArrived == null ? ""
                        : ResourceStrings.getString(this.dataArrived.booleanValue() ? 2132085110 : 2132084783));
            } else {
                this.emptyText.setVisibility(8);
                this.recyclerView.setVisibility(0);
            }
        }

    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        (new PrivacyModeSnackbar()).showInFragment(this, view.findViewById(2131430980));
    }
}
