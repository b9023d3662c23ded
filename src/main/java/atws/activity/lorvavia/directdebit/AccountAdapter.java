/*
 * Shows the user's direct-debit accounts as rows with a title and a switch, followed by one extra
 * row of type 1 inflated from the account_add layout. getItemCount reports one more than the list
 * size, and getItemViewType and getItem both treat the position equal to the list size as that
 * extra row, so onCreateViewHolder gets type 1 there and its holder is bound with null. Turning an
 * account's switch is reported as a click on the whole row, and binding detaches the switch
 * listener while it sets the stored state.
 */
package atws.activity.lorvavia.directdebit;

import atws.app.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import atws.shared.ui.ActivityUtils;
import atws.shared.ui.MenuAdapter;

import ddmodel.DdAccount;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AccountAdapter extends ActivityUtils {
    public final LayoutInflater inflater;
    public List<DdAccount> items;

    public AccountAdapter(Context context) {
        // With an empty list getItemCount returns 1, so only the add row is shown.
        this(context, Collections.emptyList());
    }

    public AccountAdapter(Context context, DdAccount[] items) {
        // Arrays.asList gives a fixed-size list backed by the array, so element changes in the
        // array show through the adapter.
        this(context, Arrays.asList(items));
    }

    public AccountAdapter(Context context, List<DdAccount> items) {
        super(0, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    // The last position is reserved for the "add account" row
    @Override
    public int getItemViewType(int position) {
        // With 3 accounts, positions 0 to 2 are type 0 and position 3 is type 1.
        return items.size() == position ? 1 : 0;
    }

    @Override
    public DdAccount getItem(int position) {
        // The add row has no account, so null is returned there and AddAccountViewHolder.onBind
        // receives null.
        return items.size() != position ? items.get(position) : null;
    }

    @Override
    public int getItemPosition(Object obj) {
        // Any object that is not a DdAccount fails the cast; an account not in the list yields -1
        // from indexOf, which compares with equals.
        return indexOfItem((DdAccount) obj);
    }

    public void setItems(List<DdAccount> items) {
        // The given list is kept by reference, and every row is rebound by notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemsArray(DdAccount[] items) {
        setItems(Arrays.asList(items));
    }

    public int indexOfItem(DdAccount ddAccount) {
        return items.indexOf(ddAccount);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the trailing add row.
        return items.size() + 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new AccountViewHolder(parent, inflater, this);
            case 1:
                return new AddAccountViewHolder(parent, inflater, this);
            default:
                throw new IllegalArgumentException("LorvaViaDdAccountAdapter.onCreateViewHolder() is called with an unknown viewType = " + viewType);
        }
    }

    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    public static class AddAccountViewHolder extends BaseViewHolder {

        public AddAccountViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter) {
            super(inflater.inflate(R.layout.account_add, parent, false), adapter);
        }

        @Override
        public void onBind(Object item) {
            // The cast accepts the null that getItem returns for this row, and bind ignores it.
            bind((DdAccount) item);
        }

        public void bind(DdAccount item) {
            // Stub
        }
    }

    @SuppressWarnings({"unused", "FieldCanBeLocal", "RedundantSuppression", "WeakerAccess"})
    public static class AccountViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final SwitchCompat switchView;
        public final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A switch toggle is forwarded as a row click, so whatever handles row clicks also
                // sees toggles.
                itemView.performClick();
            }
        };

        public AccountViewHolder(ViewGroup parent, LayoutInflater inflater, MenuAdapter adapter) {
            super(inflater.inflate(R.layout.account, parent, false), adapter);
            titleView = itemView.findViewById(R.id.title);
            switchView = itemView.findViewById(R.id.edit);
            switchView.setOnCheckedChangeListener(checkListener);
        }

        @Override
        public void onBind(Object item) {
            bind((DdAccount) item);
        }

        public void bind(DdAccount item) {
            titleView.setText(item.getName());
            // The listener is detached so that binding does not trigger a click
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(item.isChecked());
            // Reattached after setChecked so that later toggles by the user are forwarded again.
            switchView.setOnCheckedChangeListener(checkListener);
        }
    }
}
