package atws.activity.login;

import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;

import login.LoginActLogic;
import login.LoginController;

/**
 * The login screen of the regular (non-impact) application: user name and password, live or
 * paper (chosen in the menu sheet at its top), the login button; the flow is BaseMainLoginActivity's.
 */
public class LoginActivity extends BaseMainLoginActivity {

    @Override
    public LoginActLogic createLoginHelper() {
        return new LoginController(this, R.id.progress, R.id.errorMsg);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.login_activity;
    }

    @Override
    public void setVersionText(CharSequence versionText) {
        ((TextView) findViewById(R.id.login_version)).setText(versionText);
    }

    @Override
    public TwsBottomSheetDialogFragment createBottomSheet() {
        return new LoginMenuBottomSheet();
    }
}
