/*
 * Keeps one dispatcher in a static field, null until set and replaced through any instance's
 * setInstance, and declares how a key press is handled.
 */
package atws.activity.base;

import android.app.Activity;

public abstract class HotkeyDispatcher {

    public static HotkeyDispatcher instance;

    public static HotkeyDispatcher getInstance() {
        return instance;
    }

    public void setInstance(HotkeyDispatcher instance) {
        HotkeyDispatcher.instance = instance;
    }

    /**
     * Handle the key press event
     */
    public abstract void handleKey(char key, Activity activity);
}
