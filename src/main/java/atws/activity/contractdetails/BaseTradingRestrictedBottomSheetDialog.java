package atws.activity.contractdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Bottom sheet that tells why the contract can't be traded here (its title argument), closed by
 * its button. The trade buttons of the contract details screens open it for a restricted contract.
 */
public class BaseTradingRestrictedBottomSheetDialog extends TwsBottomSheetDialogFragment {

    public static final String TITLE = "atws.contractdetails.trading_restricted.title";

    /** The arguments of a sheet with the given title. */
    public static Bundle arguments(CharSequence title) {
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, title);
        return args;
    }

    public CharSequence title() {
        Bundle args = getArguments();
        return args != null ? args.getCharSequence(TITLE) : null;
    }

    public int layoutResId() {
        return R.layout.trading_restricted_bottom_sheet;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId(), container, false);
        TextView titleView = view.findViewById(R.id.trading_restricted_title);
        titleView.setText(title());
        view.findViewById(R.id.trading_restricted_ok).setOnClickListener(v -> dismissSafely());
        return view;
    }

    @Override
    public String loggerName() {
        return "TradingRestrictedBottomSheet";
    }
}
