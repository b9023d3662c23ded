package atws.activity.login;

/**
 * Interface used for callbacks related to login state
 */
public interface LoginStateCallback {

    /**
     * Reports whether the login action should currently be enabled.
     */
    boolean isLoginEnabled();

    void onLoginDismissed();

}
