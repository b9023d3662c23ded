/*
 * Debug screen for loading an option chain by symbol and browsing its expirations and each
 * expiration's contracts in two lists. Loading expirations builds a new OptionChain from the
 * entered symbol; when it reports loaded, the expirations field is replaced and the first list
 * refreshed. Tapping an expiration picks the contract group at the same index, shows any contracts
 * it already holds and enables the contracts button. That button loads the group's contracts into
 * the second list. Both adapters read the fragment's expirations and contracts fields directly, so
 * each change to those fields is followed by notifyDataSetChanged on that list.
 */
package atws.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

import chain.Contract;
import chain.ContractGroup;
import chain.Expiration;
import chain.LoadCallback;
import chain.OptionChain;

import common.StringUtils;

import app.contract.SecurityType;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

public class ChainTestFragment extends BaseFragment {

    /**
     * Both lists start empty so the adapters report zero items before anything loads. The
     * callbacks replace them rather than mutating them.
     */
    public List<Expiration> expirations = new ArrayList<>();
    public List<Contract> contracts = new ArrayList<>();
    public TextView contractsStatus;
    public RecyclerView expirationsList;
    public RecyclerView contractsList;
    /**
     * Disabled until an expiration is selected, because loadContracts needs a selected contract
     * group.
     */
    public View contractsButton;
    /**
     * Replaced on every expiration load; selectExpiration reads its contract groups.
     */
    public OptionChain optionChain;
    /**
     * Group whose contracts are shown or loading. loadContracts compares against it to drop
     * results for a group that is no longer selected.
     */
    public ContractGroup selectedContractGroup;
    public Expiration selectedExpiration;

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131624088, container, false);
        root.<View>findViewById(R.id.load_expirations).setOnClickListener(this::onLoadExpirationsClick);
        contractsButton = root.findViewById(R.id.load_contracts);
        contractsButton.setOnClickListener(this::onLoadContractsClick);
        // Only selectExpiration enables this button.
        contractsButton.setEnabled(false);
        contractsStatus = root.findViewById(R.id.contracts_status);
        expirationsList = root.findViewById(R.id.expirations);
        expirationsList.setLayoutManager(new LinearLayoutManager(getContext()));
        ExpirationAdapter adapter = new ExpirationAdapter();
        expirationsList.setAdapter(adapter);
        contractsList = root.findViewById(R.id.contracts);
        contractsList.setLayoutManager(new LinearLayoutManager(getContext()));
        contractsList.setAdapter(new ContractAdapter());
        return root;
    }

    @Override
    public String toString() {
        return "Chain";
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // No subscriptions; the data comes from the chain load callbacks.
        return BaseSubscription.NO_SUBSCRIPTION;
    }

    private void onLoadExpirationsClick(View view) {
        loadExpirations();
    }

    public final void loadExpirations() {
        EditText symbolText = rootView().findViewById(2131428529);
        String symbol = symbolText.getText().toString().trim();
        // A blank or whitespace-only symbol does nothing, leaving the current chain and lists
        // untouched.
        if (StringUtils.isEmpty(symbol)) {
            return;
        }

        TextView expirationsStatus = rootView().findViewById(2131429956);
        expirationsStatus.setText("loading expirations...");
        // Each load creates a fresh chain from the symbol and the option security type code; the
        // other constructor arguments are null.
        optionChain = new OptionChain(symbol, null, SecurityType.OPTION.code(), null);
        optionChain.load(false, new LoadCallback() {
            @Override
            public void onFail(String error) {
                Logger.log("fail: " + error);
                // The failure text replaces the status line, and both lists keep their old
                // content.
                runOnUi(() -> expirationsStatus.setText("fail: " + error));
            }

            @Override
            public void onLoaded() {
                // The list is swapped before the refresh is handed to runOnUi, so the adapter sees
                // the new list when notified.
                expirations = optionChain.expirations();
                Logger.log("loaded " + expirations.size() + " expirations: " + expirations);
                runOnUi(this::runRefresh);
            }

            private void runRefresh() {
                refreshExpirations();
            }
        });
    }

    public final void refreshExpirations() {
        // Shows the count and redraws the expirations list; it is reached through runOnUi from the
        // load callback.
        TextView expirationsStatus = rootView().findViewById(2131429956);
        expirationsStatus.setText("loaded " + expirations.size() + " expirations");
        expirationsList.getAdapter().notifyDataSetChanged();
    }

    private void onLoadContractsClick(View view) {
        loadContracts();
    }

    public final void loadContracts() {
        // With no expiration selected there is no group to load, so the tap is ignored.
        if (this.selectedContractGroup == null) {
            return;
        }
        contractsStatus.setText("loading contracts...");
        // Captured so the callback can tell whether the selection changed while the load ran.
        final ContractGroup group = selectedContractGroup;
        group.loadContracts(new LoadCallback() {
            @Override
            public void onFail(String error) {
                Logger.log("fail: " + error);
                runOnUi(() -> contractsStatus.setText("fail: " + error));
            }

            @Override
            public void onLoaded() {
                // Drops the result if another expiration was picked before this load finished. For
                // example, selecting the first expiration, tapping load, then selecting the second
                // leaves the second group's contracts shown.
                if (group != selectedContractGroup) {
                    return;
                }
                contracts = group.contracts();
                Logger.log("loaded " + contracts.size() + " contracts: " + contracts);
                runOnUi(this::runRefresh);
            }

            private void runRefresh() {
                refreshContracts();
            }
        });
    }

    public final void refreshContracts() {
        contractsList.getAdapter().notifyDataSetChanged();
        contractsStatus.setText("loaded " + contracts.size() + " contracts");
    }

    /**
     * Relies on optionChain.contractGroups() being index-aligned with expirations. Position 2
     * selects both the third expiration and the third contract group.
     */
    public final void selectExpiration(int position) {
        selectedExpiration = expirations.get(position);
        // This local TextView shadows the field; this.selectedExpiration below is the Expiration
        // just chosen.
        TextView selectedExpiration = rootView().findViewById(R.id.selected_expiration);
        selectedExpiration.setText(this.selectedExpiration.title());
        selectedContractGroup = optionChain.contractGroups().get(position);
        contracts = selectedContractGroup.contracts();
        // A null contract list is replaced by an empty one so that ContractAdapter.getItemCount
        // can call size().
        if (contracts == null) {
            contracts = new ArrayList<>();
        }
        contractsList.getAdapter().notifyDataSetChanged();
        // Clears any status left from a previous group's load.
        contractsStatus.setText("");
        contractsButton.setEnabled(true);
    }

    /**
     * Has no data of its own; every call reads the fragment's current expirations list.
     */
    public class ExpirationAdapter extends RecyclerView.Adapter<ExpirationAdapter.ExpirationViewHolder> {
        @Override
        public ExpirationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.chain_test_expiration_item, parent, false);
            return new ExpirationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ExpirationViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return expirations.size();
        }

        public class ExpirationViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView subtitleView;
            public final TextView regularView;
            public final TextView detailView;
            /**
             * Position of the item last bound into this holder. The click listener reads it
             * because holders are reused for different rows.
             */
            public int selectedPosition;

            public ExpirationViewHolder(View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.labelTitle);
                this.subtitleView = itemView.findViewById(2131428696);
                this.regularView = itemView.findViewById(R.id.regular);
                this.detailView = itemView.findViewById(R.id.detail);
                // A row tap goes back to the fragment with the bound position.
                itemView.setOnClickListener((View.OnClickListener) v -> selectExpiration(selectedPosition));
            }

            private void bindItem(int position) {
                selectedPosition = position;
                Expiration expiration = expirations.get(position);

                this.titleView.setText(expiration.title());
                this.subtitleView.setText(expiration.subtitle());
                // The regular flag is shown as "regular=" followed by its value.
                this.regularView.setText("regular=" + expiration.regular());
                this.detailView.setText(expiration.detail());
            }
        }
    }

    /**
     * Shows the fragment's contracts list the same way; its rows have no click action.
     */
    public class ContractAdapter extends RecyclerView.Adapter<ContractAdapter.ContractViewHolder> {

        @Override
        public ContractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.chain_test_contract_item, parent, false);
            return new ContractViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ContractViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return contracts.size();
        }

        public class ContractViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView strikeView;
            public final TextView priceView;

            public ContractViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                strikeView = itemView.findViewById(R.id.strike);
                priceView = itemView.findViewById(R.id.price);
            }

            public final void bindItem(int position) {
                Contract contract = contracts.get(position);
                nameView.setText(contract.name());
                strikeView.setText(contract.strike());
                priceView.setText(contract.price());
            }
        }
    }
}
