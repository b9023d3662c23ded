/*
 * Lets a fragment reach the account chooser of whatever hosts it: the static helpers look for an
 * implementation of this interface on the fragment's parent fragment and then on its activity. The
 * default methods derive the chooser's mode from the session: DROPDOWN in primary allocation mode,
 * HIDE otherwise. The chooser counts as visible when the mode is not HIDE or the login-type
 * watermark is to be shown.
 */
package atws.activity.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.LoginTypeWatermarkView;

import control.ControlRegistry;

public interface IAccountChooserProvider {
    AccountChoicerView getAccountChooser();

    void setAccountChooserEnabled(boolean enabled);

    // asks the parent fragment first, then the hosting activity
    static AccountChoicerView findAccountChooser(Fragment fragment) {
        AccountChoicerView accountChoicerView = null;
        Fragment parent = fragment.getParentFragment();
        if (parent instanceof IAccountChooserProvider) {
            accountChoicerView = ((IAccountChooserProvider) parent).getAccountChooser();
        }
        // The activity is also asked when the parent is a provider but returns no chooser; null
        // comes back when neither has one.
        if (accountChoicerView == null) {
            FragmentActivity host = fragment.getActivity();
            if (host instanceof IAccountChooserProvider) {
                accountChoicerView = ((IAccountChooserProvider) host).getAccountChooser();
            }
        }
        return accountChoicerView;
    }

    static void updateAccountChooser(Fragment fragment, boolean enable) {
        Fragment parent = fragment.getParentFragment();
        FragmentActivity host = fragment.getActivity();
        IAccountChooserProvider provider = null;
        // Unlike findAccountChooser, a parent that implements the interface wins outright and the
        // activity is not told. With neither, the call does nothing.
        if (parent instanceof IAccountChooserProvider) {
            provider = (IAccountChooserProvider) parent;
        } else if (host instanceof IAccountChooserProvider) {
            provider = (IAccountChooserProvider) host;
        }
        if (provider != null) {
            provider.setAccountChooserEnabled(enable);
        }
    }

    /**
     * The default never returns LABEL; only an implementation that overrides this can.
     */
    default AccountChoicerMode getAccountChooserMode() {
        ControlRegistry session = ControlRegistry.getInstance();
        if (session.isPrimaryAllocationMode()) {
            return AccountChoicerMode.DROPDOWN;
        }
        return AccountChoicerMode.HIDE;
    }

    default boolean isAccountChooserVisible() {
        return getAccountChooserMode() != AccountChoicerMode.HIDE ||
               isLoginTypeWatermarkShown();
    }

    default boolean isLoginTypeWatermarkShown() {
        return LoginTypeWatermarkView.Companion.shouldShow();
    }

    enum AccountChoicerMode {
        HIDE,
        LABEL,
        DROPDOWN
    }
}
