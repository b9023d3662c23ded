/*
 * Builds the welcome screen from a bit mask stored under BUTTON_FLAGS. Bit 1 makes the welcome
 * icon clickable and creates a LorvaViaEntryPointController, bit 2 shows the signup button, and
 * bit 4 shows the video tutorial. Bits 8 and 16 inflate one or two footer buttons into a ViewStub.
 * Each click is forwarded to the SignupListener given through setListener and is ignored while
 * that listener is null. The controller is released in clearRootView and resumed in onRestoreHook.
 */
package atws.activity.image;

import atws.app.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.BaseActivity;
import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.activity.login.LorvaViaEntryPointController;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.LinksUtils;
import atws.shared.welcome.signup.TwsSignupBottomSheetDialogFragment;
import atws.util.AppUiUtil;

import control.ControlRegistry;

import resources.ResourceStrings;

import signup.SignupListener;

import appinfo.AppInfo;

import org.json.JSONException;

public class WelcomeFragment extends LorvaViaBaseFragment {

    public SignupListener listener;
    public LorvaViaEntryPointController lorvaViaController;

    public static final String BUTTON_FLAGS = "WelcomeFragment.buttonFlags";

    /**
     * Only the flag mask is stored. For example, 1 | 2 = 3 enables the icon click and the signup
     * button.
     */
    public static Bundle createBundleWithTitle(int buttonFlags) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUTTON_FLAGS, buttonFlags);
        return bundle;
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    public final void addOptionalButtons(ViewGroup rootView, ViewStub stub, int buttonFlags) {
        int otherButtonResId = 0;
        int[] buttonIds = null;
        // t is bit 8 and u is bit 16; together they choose how many footer buttons to inflate.
        boolean t = (buttonFlags & 8) > 0;
        boolean u = (buttonFlags & 0x10) > 0;
        // Flags 24 set both bits, giving a count of 2 and the two-button layout. Flags 8 alone
        // give 1 and the one-button layout.
        int otherButtonCount = (t ? 1 : 0) + (u ? 1 : 0);
        switch (otherButtonCount) {
            case 0:
                // With no footer buttons the stub is removed from the root and nothing is
                // inflated.
                rootView.removeView(stub);
                return;
            case 1:
                otherButtonResId = R.layout.welcome_buttons_t;
                buttonIds = new int[]{R.id.welcome_action_button_t};
                break;
            case 2:
                otherButtonResId = R.layout.welcome_buttons_t_u;
                buttonIds = new int[]{R.id.welcome_action_button_t, R.id.welcome_action_button_u};
                break;
        }

        stub.setLayoutResource(otherButtonResId);
        View root = stub.inflate();
        // Enabled buttons take the layout's button slots in order
        int buttonIndex = 0;
        if (t) {
            TextView button = (TextView) root.findViewById(buttonIds[0]);
            button.setText(2132083327);
            button.setOnClickListener(view -> onLorvaViaClick(view));
            buttonIndex = 1;
        }
        // With flags 16 alone, buttonIndex stays 0, so the u button takes the single
        // welcome_action_button_t slot.
        if (u) {
            TextView button = (TextView) root.findViewById(buttonIds[buttonIndex]);
            button.setText(ResourceStrings.getStringWithArg(2132086351, "${companyNameLocal}"));
            button.setOnClickListener(view -> onCompanyClick(view));
        }
    }

    public final void onLorvaViaClick(View v) {
        if (listener != null) {
            listener.loginWithLorvaVia();
        }
    }

    public final void onCompanyClick(View v) {
        if (listener != null) {
            listener.loginToCompany();
        }
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.welcome_fragment_layout, container, false);
        boolean isSimulated = ControlRegistry.isSimulatedEnvironment();

        // Arguments must be set, because getArguments() is dereferenced directly. A missing key
        // gives 0, which hides every optional item.
        int buttonFlags = getArguments().getInt(BUTTON_FLAGS, 0);
        View welcomeIconContainer = AppUiUtil.inflateStubWithGravity((ViewStub) rootView.findViewById(R.id.imageViewWelcome));
        TextView pushButton = (TextView) welcomeIconContainer.findViewById(R.id.t2_welcome_button_1);
        // Outside the simulated environment the icon's button shows the app name. In the simulated
        // environment it shows the active account code, and the surround image's visibility
        // follows a resource boolean.
        if (!isSimulated) {
            if (pushButton != null) {
                pushButton.setText(AppInfo.getAppName());
            }
        } else {
            if (pushButton != null) {
                pushButton.setText(ControlRegistry.resolveActiveAccountCode());
            }
            AppUiUtil.setVisibleOrGone(rootView.findViewById(R.id.imageViewWelcomeSurround), getResources().getBoolean(R.bool.show_welcome_circle_image_ovedraw));
        }

        boolean t1 = (buttonFlags & 1) > 0;
        if (t1) {
            welcomeIconContainer.setOnClickListener(v -> onFirstButtonClick(v));
        }

        // The second icon button copies the surround image's current visibility, including any
        // change made in the simulated branch above.
        rootView.findViewById(R.id.t2_welcome_button_2).setVisibility(rootView.findViewById(R.id.imageViewWelcomeSurround).getVisibility());

        ViewStub otherButtonsStub = (ViewStub) rootView.findViewById(R.id.welcome_footer);
        addOptionalButtons(rootView, otherButtonsStub, buttonFlags);

        boolean isSignupVisible = (buttonFlags & 2) > 0;
        View tws_signup_button = rootView.findViewById(R.id.tws_signup_button);
        if (isSignupVisible) {
            tws_signup_button.setVisibility(View.VISIBLE);
            tws_signup_button.setOnClickListener(v -> onSignupButtonClick(v));
        } else {
            tws_signup_button.setVisibility(View.GONE);
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // A bottom sheet already registered under this tag is given the listener this fragment
        // holds at this point.
        Fragment tws_bottom_dialog = fragmentManager.findFragmentByTag("TwsSignupBottomSheetDialogFragment");
        if (tws_bottom_dialog != null) {
            ((TwsSignupBottomSheetDialogFragment) tws_bottom_dialog).setListener(listener);
        }

        View video_signup_tutorial = rootView.findViewById(R.id.video_signup_tutorial);
        boolean isTutorialVisible = (buttonFlags & 4) > 0;
        if (isTutorialVisible) {
            video_signup_tutorial.setVisibility(View.VISIBLE);
            video_signup_tutorial.setOnClickListener(v -> onThirdButtonClick(v));
        } else {
            video_signup_tutorial.setVisibility(View.GONE);
        }

        TwsToolbar welcome_toolbar = (TwsToolbar) rootView.findViewById(R.id.toolbar);
        View mainMenu = welcome_toolbar.findViewById(R.id.main_menu_button);
        // The options menu is opened with a null menu, and only when the host is a BaseActivity.
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity act = getActivity();
                if (act instanceof BaseActivity) {
                    act.onCreateOptionsMenu(null);
                }
            }
        });
        return rootView;
    }

    private void onSignupButtonClick(View v) {
        if (listener != null) {
            listener.openSignup(LinksUtils.TwsSignupType.Universal);
        }
    }

    private void onFirstButtonClick(View v) {
        if (listener != null) {
            listener.onLorvaViaEntryClick();
        }
    }

    private void onThirdButtonClick(View v) {
        if (listener != null) {
            listener.openSignupVideoTutorial();
        }
    }

    @Override
    public void clearRootView() {
        super.clearRootView();
        // Releasing the controller together with the root view unregisters its receiver.
        releaseController();
    }

    @Override
    public int getThemeResId(Context appContext) {
        return 0;
    }

    /**
     * The field is cleared after unregistering, so a second call does nothing.
     */
    public void releaseController() {
        if (lorvaViaController != null) {
            lorvaViaController.unregisterReceiver2();
            lorvaViaController = null;
        }
    }

    public void setListener(SignupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        // The controller exists only when bit 1 was set, so otherwise nothing is resumed.
        if (lorvaViaController != null) {
            lorvaViaController.onResume();
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        int buttonFlags = getArguments().getInt(BUTTON_FLAGS, 0);
        boolean t1 = (buttonFlags & 1) > 0;

        if (t1) {
            // This uses the same bit 1 that enables the icon click in createViewGuarded. The
            // controller is built from the saved state and the child fragment manager, with the
            // lorvavia_dialog_stub view id.
            lorvaViaController = new LorvaViaEntryPointController(savedInstanceState, requireContext(), getChildFragmentManager(), R.id.lorvavia_dialog_stub);
        }
    }
}
