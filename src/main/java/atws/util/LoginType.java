package atws.util;

import atws.shared.persistent.LoginModes;

/**
 * The kind of login a login screen offers: the regular user name and password login is DEFAULT.
 * init() starts a login screen in the regular user name mode (the alternate mode's restricted
 * characters apply only where a screen turns it on).
 */
public enum LoginType {
    DEFAULT;

    public static void init() {
        LoginModes.setAlternateMode(false);
    }
}
