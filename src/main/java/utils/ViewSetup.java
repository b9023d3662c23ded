package utils;

import androidx.appcompat.app.AppCompatDelegate;

/** The view setup done once the first screen shows: vector drawables in resources work on every API. */
public final class ViewSetup {

    private ViewSetup() {
    }

    public static void apply() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
