/*
 * Lists DdAccount entries so one can be picked for configuration. Accounts may arrive before
 * attach or after it. Before attach they are kept in the field and handed to the adapter when it
 * is built. After attach they are pushed into the existing adapter. The adapter is built once in
 * onAttachGuarded2 and bound to the list in createViewGuarded. Taps go to the selection listener.
 */
package atws.activity.lorvavia.directdebit;

import atws.app.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.shared.ui.MenuAdapter;

import ddmodel.DdAccount;

/**
 * Direct debit fragment for selecting account (subscriber) for configuration.
 */
public class LorvaViaDdConfigFragment extends LorvaViaBaseFragment {
    public AccountAdapter adapter;
    /**
     * Kept so accounts supplied before attach can seed the adapter.
     */
    public DdAccount[] accounts;
    public AccountSelectionListener selectionListener;

    @Override
    public int getTitleRes() {
        return R.string.VRF_TITLE_ACCOUNTS;
    }

    // Sets account list and updates list view.
    public void setAccounts(DdAccount[] accounts) {
        this.accounts = accounts;
        if (adapter != null) {
            adapter.setItemsArray(accounts);
        }
    }

    public void setSelectionListener(AccountSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);

        // An existing adapter is reused on later attaches, so its items and click listener stay in
        // place.
        if (adapter == null) {
            if (accounts != null) {
                adapter = new AccountAdapter(context, accounts);
            } else {
                adapter = new AccountAdapter(context);
            }
            adapter.setItemClickListener(new MenuAdapter.ItemClickListener<DdAccount>() {
                @Override public void onItemClick(MenuAdapter parent, DdAccount account, View view) {
                    // The listener is read at click time, so setSelectionListener takes effect
                    // even after the adapter exists. Null accounts are ignored.
                    if (selectionListener != null && account != null) {
                        selectionListener.onAccountSelected(account, view);
                    }
                }
            });
        }
    }

    public interface AccountSelectionListener {
        void onAccountSelected(DdAccount account, View v);
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dd_configuration, container, false);
        RecyclerView rv = v.findViewById(R.id.dataItems);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(rv.getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        // The adapter is already built, because attach runs before view creation.
        rv.setAdapter(adapter);
        // The divider takes its context from container, so container must be non-null here.
        rv.addItemDecoration(new DividerItemDecoration(container.getContext(), llm.getOrientation()));

        return v;
    }

}
