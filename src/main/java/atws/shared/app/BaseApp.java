package atws.shared.app;

import android.app.Application;

/**
 * Base of the Application class: holds the running application for the code that has no Context at hand.
 */
public abstract class BaseApp extends Application {
    private static BaseApp s_instance;

    public static Runnable loginCallback;

    public BaseApp() {
        s_instance = this;
    }

    public static BaseApp instance() {
        return s_instance;
    }
}
