package atws.impact.dialogs.openaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;

import help.HelpLauncher;

/**
 * Offers a non-client the account application (the trade panel's open-account view): its button
 * opens the application, as the complete application sheet's does.
 */
public class ImpactNonClientOpenAccountBottomSheetDialog extends TwsBottomSheetDialogFragment {

    public static ImpactNonClientOpenAccountBottomSheetDialog newInstance() {
        return new ImpactNonClientOpenAccountBottomSheetDialog();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.impact_complete_application_bottom_sheet, container, false);
        view.findViewById(R.id.complete_application).setOnClickListener(v -> {
            HelpLauncher.launch(requireActivity());
            dismiss();
        });
        return view;
    }
}
