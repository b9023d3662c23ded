package atws.shared.orders.swap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.contract.ConidExchange;
import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import control.ContractRecord;
import resources.ResourceStrings;

/**
 * The swap sheet (sell a holding and buy another contract with its value; a fund exchange): opened
 * for the holding's contract from the watchlist, contract details and the long-press menu, or with
 * no holding from the swap entry point. It shows the holding that is swapped.
 */
public class SwapBottomSheetDialogFragment extends TwsBottomSheetDialogFragment {
    public static final String TAG = "SwapBottomSheetDialogFragment";
    private static final String EXTRA_CONID_EXCHANGE = "atws.swap.conidExchange";
    private static final String EXTRA_DESCRIPTION = "atws.swap.description";

    /** Opens the sheet for the holding of the record's contract. */
    public static void show(ContractRecord record, FragmentManager fragmentManager) {
        Bundle args = new Bundle();
        if (record != null) {
            ConidExchange conidEx = record.conidEx();
            args.putString(EXTRA_CONID_EXCHANGE, conidEx != null ? conidEx.encode() : null);
            args.putString(EXTRA_DESCRIPTION, record.getCode());
        }
        open(args, fragmentManager);
    }

    /** Opens the sheet with no holding chosen yet. */
    public static void showSwap(FragmentManager fragmentManager) {
        open(new Bundle(), fragmentManager);
    }

    private static void open(Bundle args, FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        SwapBottomSheetDialogFragment sheet = new SwapBottomSheetDialogFragment();
        sheet.setArguments(args);
        sheet.show(fragmentManager, TAG);
    }

    /** The holding's conid and exchange, or null when none was chosen. */
    public ConidExchange holding() {
        Bundle args = getArguments();
        String conidEx = args != null ? args.getString(EXTRA_CONID_EXCHANGE) : null;
        return conidEx != null ? new ConidExchange(conidEx) : null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(ResourceStrings.getString(R.string.SWAP));
        content.addView(title);
        Bundle args = getArguments();
        String description = args != null ? args.getString(EXTRA_DESCRIPTION) : null;
        if (description != null) {
            TextView holding = new TextView(inflater.getContext());
            holding.setText(description);
            content.addView(holding);
        }
        return content;
    }
}
