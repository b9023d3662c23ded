package config;

import control.ControlRegistry;

/**
 * Flags of what the app may ask of the user in this session.
 */
public final class ConfigFlags {

    private ConfigFlags() {
    }

    /** The app may ask for a rating only a user logged in to the broker's server (not a demo or offline session). */
    public static boolean ratingAllowed() {
        return ControlRegistry.isInteractiveLogin();
    }
}
