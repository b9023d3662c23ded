package atws.activity.contractdetails;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import resources.ResourceStrings;

/**
 * Asks which side of the option position to close: its calls or its puts. The choice goes to the
 * screen as the fragment result PLACE_ORDER_REQUEST_ID (IS_PUTS); the sheet's going away as
 * DISMISS_REQUEST_ID, so that the trade actions may open it again.
 */
public class CloseSideBottomSheet extends TwsBottomSheetDialogFragment {
    public static final String PLACE_ORDER_REQUEST_ID = "CloseSideBottomSheet.PLACE_ORDER_REQUEST_ID";
    public static final String DISMISS_REQUEST_ID = "CloseSideBottomSheet.DISMISS_REQUEST_ID";
    public static final String IS_PUTS = "CloseSideBottomSheet.IS_PUTS";

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(sideButton(root, R.string.CALL, false));
        root.addView(sideButton(root, R.string.PUT, true));
        return root;
    }

    private Button sideButton(ViewGroup parent, int title, boolean puts) {
        Button button = new Button(parent.getContext());
        button.setText(ResourceStrings.getString(title));
        button.setOnClickListener(v -> onSideChosen(puts));
        return button;
    }

    public void onSideChosen(boolean puts) {
        Bundle result = new Bundle();
        result.putBoolean(IS_PUTS, puts);
        getParentFragmentManager().setFragmentResult(PLACE_ORDER_REQUEST_ID, result);
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (isAdded()) {
            getParentFragmentManager().setFragmentResult(DISMISS_REQUEST_ID, new Bundle());
        }
    }
}
