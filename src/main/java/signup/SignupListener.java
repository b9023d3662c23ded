package signup;

import atws.shared.util.LinksUtils;

/**
 * What the welcome screen and its signup sheet ask of their host: log in (with IB Key or to a
 * company), open the signup (of a type) or its video tutorial, or leave the sheet.
 */
public interface SignupListener {
    void loginWithLorvaVia();

    void loginToCompany();

    void onLorvaViaEntryClick();

    void openSignup(LinksUtils.TwsSignupType type);

    void openSignupVideoTutorial();

    void onSignupTypeSelected(LinksUtils.TwsSignupType type);

    void onNotNowClicked();
}
