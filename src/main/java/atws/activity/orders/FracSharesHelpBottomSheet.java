/*
 * Bottom sheet about fractional shares with an update button and a decline button. Both buttons
 * mark "FRAC_SHARES" as shown through the platform services, refresh the order in the hosting
 * OrderEditActivity's fragment and dismiss the sheet; the update button also asks that fragment to
 * show the fractions ad. The dialog and both buttons are attached to AdvertHelper under the
 * "FRACTIONS_AD" key.
 */
package atws.activity.orders;

import atws.app.R;
import app.navigation.ServiceLocator;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import atws.shared.ui.TwsBottomSheetDialogFragment;

import adverts.AdvertHelper;

public class FracSharesHelpBottomSheet extends TwsBottomSheetDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        AdvertHelper.attachToDialog(dialog, "FRACTIONS_AD");
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied here.
        View view = inflater.inflate(R.layout.fractional_shares_help_bottom_sheet, null);
        View updateButton = (Button) view.findViewById(R.id.btnUpdate);
        AdvertHelper.attachToView(updateButton, "FRACTIONS_AD");
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes last, after both helpers have read getActivity() to reach the
                // order edit fragment.
                selectFracSharesAndUpdate();
                onUpdateClick();
                dismiss();
            }
        });
        View declineButton = (Button) view.findViewById(R.id.btnDecline);
        AdvertHelper.attachToView(declineButton, "FRACTIONS_AD");
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFracSharesAndUpdate();
                dismiss();
            }
        });
        return view;
    }

    /**
     * The order refresh is skipped when the host is not an OrderEditActivity or has no fragment;
     * marking as shown happens either way.
     */
    private void selectFracSharesAndUpdate() {
        ServiceLocator.getAppState().getPlatformServices().markShown("FRAC_SHARES");
        FragmentActivity activity = getActivity();
        if (activity instanceof OrderEditActivity) {
            OrderEditFragment fragment = (OrderEditFragment)((OrderEditActivity) activity).getFragment();
            if (fragment != null) {
                fragment.refreshOrder();
            }
        }
    }

    /**
     * Does nothing when the host is not an OrderEditActivity or has no fragment.
     */
    private void onUpdateClick() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OrderEditActivity) {
            OrderEditFragment fragment = (OrderEditFragment)((OrderEditActivity) activity).getFragment();
            if (fragment != null) {
                fragment.showFractionsAd();
            }
        }
    }
}
