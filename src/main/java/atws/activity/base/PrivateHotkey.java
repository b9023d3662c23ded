/*
 * Pairs a hotkey string with an action and an enabled flag; the constructors chain to the
 * four-argument one, and execute logs the call, runs the action and logs any Exception from it
 * instead of throwing.
 */
package atws.activity.base;

import android.app.Activity;

import utils.Logger;

public class PrivateHotkey {

    public final String key;
    /**
     * The only mutable field; null when no description is supplied.
     */
    public String description;
    public final HotKeyManager.ActivityAction action;
    public final boolean enabled;

    public PrivateHotkey(String keyAsString, HotKeyManager.ActivityAction action) {
        this(keyAsString, action, null);
    }

    public PrivateHotkey(String keyAsString, HotKeyManager.ActivityAction action, String description) {
        // Constructors without an enabled argument create an enabled hotkey.
        this(keyAsString, true, action, description);
    }

    public PrivateHotkey(String keyAsString, boolean enabled, HotKeyManager.ActivityAction action) {
        this(keyAsString, enabled, action, null);
    }

    public PrivateHotkey(String keyAsString, boolean enabled, HotKeyManager.ActivityAction action, String description) {
        this.key = keyAsString;
        this.action = action;
        this.enabled = enabled;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getKey() {
        return key;
    }

    public void execute(Activity activity) {
        Logger.log("Private key:" + key + " is invoked", true);
        try {
            // Only Exception is caught, so an Error from the action still propagates.
            action.run(activity);
        } catch (Exception e) {
            Logger.err("Error executing private hotkey '" + key + "': " + e, e);
        }
    }

    @Override
    public String toString() {
        // The key alone serves as the string form.
        return getKey();
    }
}
