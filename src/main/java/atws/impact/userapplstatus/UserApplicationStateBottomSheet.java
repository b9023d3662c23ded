package atws.impact.userapplstatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import atws.app.R;
import atws.impact.welcome.signup.SignUpActivity;
import atws.shared.ui.TwsBottomSheetDialogFragment;

/** Tells a user whose account application is incomplete so, and opens the application (the sign-up page). */
public class UserApplicationStateBottomSheet extends TwsBottomSheetDialogFragment {
    public static final String TAG = "UserApplicationStateBottomSheet";

    public static void show(FragmentManager fm) {
        new UserApplicationStateBottomSheet().show(fm, TAG);
        UserApplicationStateManager.getInstance().onSheetShown();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_application_state_sheet, container, false);
        view.findViewById(R.id.user_application_state_action).setOnClickListener(v -> {
            SignUpActivity.Launcher.start(this);
            dismiss();
        });
        return view;
    }
}
