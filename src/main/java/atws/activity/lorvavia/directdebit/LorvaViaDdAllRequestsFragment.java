package atws.activity.lorvavia.directdebit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.app.R;
import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.shared.ui.MenuAdapter;

import checkmodel.DdCheck;

import ddmodel.DdAccount;
import ddmodel.DdActionItem;
import ddmodel.DdListItem;
import ddmodel.DdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list of all direct debit requests (type flag 1) and deposited checks (type flag 2) of the
 * accounts, under each account's heading, for the types chosen in the type chooser of the
 * screen's header (setContainerView). An account with direct debit not turned on gets the row
 * that offers its configuration, until the user swipes it away.
 */
public class LorvaViaDdAllRequestsFragment extends LorvaViaDdRequestsFragment<LorvaViaDdAllRequestsFragment.RequestListener, DdListItem> {

    private static final String COMPACT = "LorvaViaDdAllRequestsFragment.compact";

    /** Hears the list's taps and the header's choices. */
    public interface RequestListener extends LorvaViaDdRequestsFragment.RequestListener {
        void onTransactionTypeChanged(int newTransactionTypeFlags);

        void onConfigureClicked();
    }

    public int transactionTypeFlags;
    public DdAccount[] accounts;
    public RecyclerView requestsList;
    public TransactionTypeAdapter typeAdapter;

    /**
     * @param compact whether the screen shows no type chooser (the types are fixed)
     */
    public static Bundle createArguments(int windowTitle, boolean compact) {
        Bundle args = createBundleWithTitle(windowTitle);
        args.putBoolean(COMPACT, compact);
        return args;
    }

    public void setAccounts(int transactionTypeFlags, DdAccount[] accounts, int... expandedPositions) {
        this.transactionTypeFlags = transactionTypeFlags;
        this.accounts = accounts;
        setRequests(buildItems(), expandedPositions != null ? expandedPositions : new int[0]);
        if (typeAdapter != null) {
            typeAdapter.setSelectionFlags(transactionTypeFlags);
        }
    }

    /** Shows the loaded requests of these types only. */
    public void setTransactionTypeFlags(int transactionTypeFlags) {
        this.transactionTypeFlags = transactionTypeFlags;
        if (accounts != null) {
            setRequests(buildItems());
        }
        if (typeAdapter != null) {
            typeAdapter.setSelectionFlags(transactionTypeFlags);
        }
    }

    /**
     * The screen's header (the host's content view): its type chooser and its configure button.
     */
    public void setContainerView(View view) {
        View configure = view.findViewById(R.id.configure);
        if (configure != null) {
            configure.setOnClickListener(v -> {
                if (getRequestListener() instanceof RequestListener) {
                    ((RequestListener) getRequestListener()).onConfigureClicked();
                }
            });
        }
        RecyclerView types = view.findViewById(R.id.transactionTypes);
        if (types == null || (getArguments() != null && getArguments().getBoolean(COMPACT))) {
            return;
        }
        typeAdapter = new TransactionTypeAdapter(view.getContext());
        typeAdapter.setSelectionFlags(transactionTypeFlags);
        typeAdapter.setItemClickListener((MenuAdapter.ItemClickListener<Object>) (parent, item, v) -> {
            int flags = typeAdapter.getSelectionFlags();
            if (flags != 0 && getRequestListener() instanceof RequestListener) {
                ((RequestListener) getRequestListener()).onTransactionTypeChanged(flags);
            }
        });
        types.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        types.setAdapter(typeAdapter);
    }

    /** Each account that has rows of the chosen types: its heading, then its requests and checks. */
    public DdListItem[] buildItems() {
        List<DdListItem> items = new ArrayList<>();
        if (accounts != null) {
            for (DdAccount account : accounts) {
                List<DdListItem> rows = new ArrayList<>();
                if ((transactionTypeFlags & 1) != 0) {
                    Collections.addAll(rows, account.getRequests());
                    if (account.isEnabled() && !account.isChecked()) {
                        rows.add(new DdActionItem(false));
                    }
                }
                if ((transactionTypeFlags & 2) != 0) {
                    Collections.addAll(rows, account.getChecks());
                }
                if (!rows.isEmpty()) {
                    items.add(account);
                    items.addAll(rows);
                }
            }
        }
        return items.toArray(new DdListItem[0]);
    }

    /** Once swiped away, the configuration's rows stay out of the list. */
    @Override
    public DdListItem[] filterRequests(DdListItem[] requests, boolean enrollDismissed) {
        if (!enrollDismissed) {
            return requests;
        }
        List<DdListItem> kept = new ArrayList<>();
        for (DdListItem item : requests) {
            if (item.getType() != DdListItem.TYPE_ACTION) {
                kept.add(item);
            }
        }
        return kept.toArray(new DdListItem[0]);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return requestsList;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dd_requests, container, false);
        requestsList = v.findViewById(R.id.dataItems);
        return v;
    }
}
