package app.attrs;

import java.util.Locale;
import java.util.function.Consumer;

import atws.impact.login.HsbcLoginLogic;
import atws.shared.auth.token.TokenStore;

/**
 * Stand-in for the partner's sign-in app (not part of this program): hands out the deeplink that
 * opens that app for the current region. The UAE build has its own scheme; every other region
 * signs in through the generic "mauth" scheme. The app answers with a deeplink back to us that
 * carries the token (HsbcLoginLogic.extractToken).
 */
public class DeeplinkProvider {
    private static final String UAE = "AE";

    /** callback gets the deeplink to open. */
    public void requestDeeplink(Consumer<String> callback) {
        String[] schemes = HsbcLoginLogic.Companion.getSchemes();
        String region = TokenStore.currentRegion().regionCode();
        String scheme = region != null && UAE.equals(region.toUpperCase(Locale.US)) ? schemes[0] : schemes[1];
        callback.accept(scheme + "://");
    }
}
