package totals;

import java.util.ArrayList;

import account.AllocationDataHolder;

import atws.app.R;

import resources.ResourceStrings;

/**
 * The cash table's total row (its value summed over the accounts, in the base currency): request
 * hands the callback the accounts that the total covers; getLabel is the row's name.
 */
public final class TotalValueProvider {
    public interface Callback {
        void onError(String message);

        void onResult(Object result);
    }

    private TotalValueProvider() {
    }

    public static void request(Callback callback) {
        AllocationDataHolder holder = AllocationDataHolder.instance();
        if (holder == null) {
            callback.onError("no accounts");
            return;
        }
        callback.onResult(new ArrayList<>(holder.accounts()));
    }

    public static String getLabel() {
        return ResourceStrings.getString(R.string.TOTAL_VALUE);
    }
}
