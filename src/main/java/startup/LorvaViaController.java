package startup;

import android.app.Activity;
import android.os.Bundle;

import atws.activity.image.WelcomeFragment;
import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.shared.util.LinksUtils;

import ibkeyhost.LorvaViaHostParams;

import login.LoginController;

import signup.SignupListener;

import utils.Logger;

/**
 * The welcome screen's flow: the welcome page (WelcomeFragment, with the buttons its arguments
 * name) in the host's container, and what its buttons ask for: the login (the app's entry), the
 * IB Key login, a company login, and the sign-up form.
 */
public class LorvaViaController extends LorvaViaFragmentController implements SignupListener {
    private static final String WELCOME_TAG = "welcome";

    public LorvaViaController(Bundle savedInstanceState, LorvaViaHostFragment host, int containerId, Bundle arguments) {
        super(savedInstanceState, host, containerId);
        WelcomeFragment welcome = savedInstanceState != null ? (WelcomeFragment) getChildManager().findFragmentByTag(WELCOME_TAG) : null;
        if (welcome == null) {
            welcome = new WelcomeFragment();
            welcome.setArguments(arguments != null ? arguments : createDefaultArguments());
            getChildManager().beginTransaction().add(containerId, welcome, WELCOME_TAG).commit();
        }
        welcome.setListener(this);
    }

    /** The welcome page's buttons: the app's entry (1), sign-up where offered (2), IB Key login (8). */
    public static Bundle createDefaultArguments() {
        return WelcomeFragment.createBundleWithTitle(1 | (isSignupAvailable() ? 2 : 0) | 8);
    }

    public static boolean isSignupAvailable() {
        return LoginController.isSignupAvailable();
    }

    private Activity activity() {
        return getHost().getActivity();
    }

    private void openLogin() {
        Activity activity = activity();
        if (activity != null) {
            StartupActivity2.startLogin(activity, false);
        }
    }

    @Override
    public void onLorvaViaEntryClick() {
        openLogin();
    }

    /** IB Key login: the login screen, where the second factor is confirmed with IB Key. */
    @Override
    public void loginWithLorvaVia() {
        Logger.log("Welcome: login with IB Key", true);
        openLogin();
    }

    @Override
    public void loginToCompany() {
        openLogin();
    }

    @Override
    public void openSignup(LinksUtils.TwsSignupType type) {
        StartupLauncher.startSignup(activity(), type);
    }

    @Override
    public void onSignupTypeSelected(LinksUtils.TwsSignupType type) {
        openSignup(type);
    }

    /** The tutorial is part of the universal sign-up form. */
    @Override
    public void openSignupVideoTutorial() {
        openSignup(LinksUtils.TwsSignupType.Universal);
    }

    /** The sign-up sheet closes itself; the welcome page stays. */
    @Override
    public void onNotNowClicked() {
    }

    @Override
    public String getTransactionPrefix() {
        return LorvaViaHostParams.TRANSACTION_PREFIX;
    }

    @Override
    public Object createModel() {
        return new LorvaViaHostParams();
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onResumeHost() {
    }
}
